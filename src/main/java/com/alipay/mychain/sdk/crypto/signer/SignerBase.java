package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;

/**
 * 签名器接口
 *
 */
public interface SignerBase {
    /**
     * 获取算法标识
     */
    AlgoIdEnum getAlgo();

    /**
     * 判断是否具备签名能力
     *
     * @return true为可以签名，否则false
     */
    boolean isSigner();

    /**
     * Whether this instance holds enough key material to check signatures.
     */
    boolean isVerifier();

    /**
     * generate signature
     *
     * @param message plain text
     * @return customize signature with fingerprint and algoid
     */
    byte[] sign(byte[] message);

    /**
     * verify validity of signature by public key
     *
     * @param signature verify as ecdsa signature or customize signature which maybe contain fingerprint and algoid
     * @param message   plain text
     * @return true, if verify succ, otherwise false
     */
    boolean verify(byte[] signature, byte[] message);

    /**
     * recover public key from signature and message
     *
     * @param signature recoverable signature
     * @param message   plain text
     * @return public key
     */
    byte[] recover(byte[] signature, byte[] message);


}
