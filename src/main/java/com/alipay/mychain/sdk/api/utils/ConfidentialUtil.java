package com.alipay.mychain.sdk.api.utils;


import java.nio.charset.StandardCharsets;

import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.params.HKDFParameters;

/**
 * Key helpers for confidential (TEE) transactions.
 */
public class ConfidentialUtil {

    /**
     * Length in bytes of a generated user key: an AES-128 key, the only length the SGX envelopes
     * accept for a caller's key.
     */
    private static final int USER_KEY_LENGTH = 16;

    /**
     * Derives a user AES key from a secret with HKDF-SHA256 (RFC 5869) and the given salt. The same
     * secret and salt always give the same key.
     *
     * @param secretKey user secret, encoded as UTF-8
     * @param salt      salt, may be null
     * @return the 16-byte user key
     */
    public static byte[] keyGenerate(String secretKey, byte[] salt) {
        // Always SHA-256, whatever hash type HashFactory is set to, so the key does not follow the
        // chain's hash setting.
        HKDFBytesGenerator generator = new HKDFBytesGenerator(new SHA256Digest());
        // The secret's UTF-8 bytes are the input key material. No info string is passed, so only
        // the secret and the salt decide the output.
        generator.init(new HKDFParameters(secretKey.getBytes(StandardCharsets.UTF_8), salt, null));
        byte[] userKey = new byte[USER_KEY_LENGTH];
        // One call fills all 16 bytes. The same secret and salt give the same 16 bytes every time.
        generator.generateBytes(userKey, 0, userKey.length);
        return userKey;
    }
}
