package com.evrifen.mychain.baas.tool.utils;

import java.security.NoSuchAlgorithmException;
import java.security.Security;

import javax.crypto.Cipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES helpers.
 */
public class AESUtils {

    private static final Logger logger = LoggerFactory.getLogger(AESUtils.class);

    /**
     * AES-256 needs the JCE's unlimited policy. Java 8u161 and later have it by default; on an
     * older runtime this sets the "crypto.policy" security property, which the JCE reads once, so
     * it must run before the first cipher is created.
     */
    public static void openAESLengthLimitation() {
        try {
            if (Cipher.getMaxAllowedKeyLength("AES") >= 256) {
                return;
            }
            Security.setProperty("crypto.policy", "unlimited");
            if (Cipher.getMaxAllowedKeyLength("AES") < 256) {
                logger.warn("AES key length is still limited to {} bits", Cipher.getMaxAllowedKeyLength("AES"));
            }
        } catch (NoSuchAlgorithmException | SecurityException e) {
            logger.warn("fail to open AES key length limitation: {}", e.getMessage());
        }
    }
}
