/*
 * Static data: twelve category titles, starting with Recent and ending with Boneyard, and a public
 * key string.
 */
package com.obralin.joe.hedzup;

public final class Categories {
    public static String[] TITLES = {
            "Recent",
            "Techno",
            "Funny",
            "Piston",
            "Harsh",
            "Mellow",
            "Music",
            "Voice",
            "Animal",
            "Thrust",
            "Industrial",
            "Boneyard"
    };

    public static String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}
