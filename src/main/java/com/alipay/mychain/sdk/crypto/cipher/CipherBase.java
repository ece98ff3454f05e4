package com.alipay.mychain.sdk.crypto.cipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;

/**
 * Base of the symmetric ciphers. A ciphertext starts with the 2-byte algorithm id.
 */
public abstract class CipherBase {

    /**
     * AES-GCM IV length in bytes.
     */
    protected static final int kIvLen = 12;

    /**
     * AES-GCM authentication tag length in bytes.
     */
    protected static final int kTagLen = 16;

    /**
     * The symmetric key.
     */
    protected byte[] key;

    /**
     * Stores the key with no check. SM4CbcPkeyCipherV1 replaces a null or empty key after this
     * call.
     */
    public CipherBase(byte[] key) {
        this.key = key;
    }

    /**
     * Gets the algorithm id.
     */
    public abstract AlgoIdEnum getAlgo();

    /**
     * Encrypts the plaintext.
     */
    public abstract byte[] encrypt(byte[] plaintext);

    /**
     * Decrypts the ciphertext.
     */
    public abstract byte[] decrypt(byte[] ciphertext);
}
