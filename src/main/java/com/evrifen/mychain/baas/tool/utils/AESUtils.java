package com.evrifen.mychain.baas.tool.utils;

import java.security.Security;

/**
 * AES helpers.
 */
public class AESUtils {

    /**
     * Lets the JCE use AES-256 keys: sets the "crypto.policy" security property to "unlimited"
     * (already the default from Java 8u161 on). The JCE reads it once, so this runs before the
     * first cipher is made.
     */
    public static void openAESLengthLimitation() {
        // The JCE reads this once, so it has no effect after the first cipher is made. Call it at
        // startup.
        Security.setProperty("crypto.policy", "unlimited");
    }
}
