/*
 * Contract for public-key ciphers: an algorithm id, whether the instance can encrypt or decrypt
 * with its keys, and byte-array encrypt and decrypt.
 */
package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;

public interface PkeyCipherBase {

    /**
     * 获取该公钥加密算法实例的算法ID
     */
    AlgoIdEnum getAlgo();

    /**
     * 是否有加密权限
     */
    boolean isEncryptor();

    /**
     * 是否有解密权限
     */
    boolean isDecryptor();

    /**
     * 公钥加密
     */
    byte[] encrypt(byte[] plaintext);

    /**
     * 私钥解密
     */
    byte[] decrypt(byte[] ciphertext);

}
