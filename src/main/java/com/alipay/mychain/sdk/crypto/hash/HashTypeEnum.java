package com.alipay.mychain.sdk.crypto.hash;

/**
 * The hash algorithms the SDK supports.
 */
public enum HashTypeEnum {
    /**
     * SHA-256.
     */
    SHA256,
    /**
     * SM3 (GB/T 32905).
     */
    SM3,
    /**
     * Keccak-256 (the Ethereum hash, before the SHA-3 padding change).
     */
    Keccak
}
