package com.alipay.mychain.sdk.crypto.hash;

/**
 * A 256-bit hash function.
 */
public interface IHash {
    /**
     * Hashes the data.
     *
     * @param data the input
     * @return the 32-byte digest
     */
    byte[] hash(byte[] data);

    /**
     * Gets the algorithm.
     *
     * @return the hash type
     */
    HashTypeEnum getHashType();
}
