/*
 * Stand-in for the AWS SDK's TransferUtility. The S3 bucket can't be reached here, so a download
 * copies <root>/<bucket>/<key> to the file, where <root> is the folder that the system property
 * hedzup.s3.root names (default: stubs/s3 of this repository).
 */
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

public class TransferUtility {
    private static int transfers;
    final AmazonS3Client s3;

    public TransferUtility(final AmazonS3Client s3, final Context context) {
        this.s3 = s3;
    }

    /**
     * The client and context are never used.
     */
    public TransferObserver download(final String bucket, final String key, final File file) {
        final File root = new File(System.getProperty("hedzup.s3.root", "stubs/s3"));
        return new TransferObserver(++transfers, new File(new File(root, bucket), key), file);
    }
}
