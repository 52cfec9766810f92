/*
 * Checks an RSA signature over purchase text and answers only yes or no. The key is decoded from
 * base 64 and parsed as X.509, the text is checked as UTF-8 bytes, and the signature is decoded
 * from base 64 before the check.
 */
package com.obralin.joe.hedzup;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/*
Checks the signature that Play billing puts on purchase data.
 */
final class LicenseVerifier {
    private LicenseVerifier() {}

    /**
     * True only when signature is a valid SHA1withRSA signature of signedData under the X.509 RSA
     * key given in base 64; false on any failure.
     */
    static boolean verify(final String base64PublicKey, final String signedData, final String signature) {
        try {
            final PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            final Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(key);
            check.update(signedData.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (final Exception e) {
            // Malformed base 64, an unusable key or a null argument all end here as false, just
            // like a wrong signature.
            e.printStackTrace();
            return false;
        }
    }
}
