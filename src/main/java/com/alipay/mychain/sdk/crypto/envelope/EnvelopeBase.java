package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;

import java.util.List;

/**
 * SDK信封接口, 包含加密和解密操作.
 *
 */
public interface EnvelopeBase {

    /**
     * 获取当前信封支持的算法ID
     * @return 算法ID
     */
    AlgoIdEnum getAlgo();

    /**
     * 检查当前信封是否能用于加密
     * @return 如果能加密，返回true；不能加密，返回false
     */
    boolean isEncryptor();

    /**
     * 检查当前信封是否能用于解密
     * @return 如果能解密，返回true；不能解密，返回false
     */
    boolean isDecryptor();

    /**
     * 设置公钥列表，用于本地加密
     *
     * @param pkeyCipherList  PkeyCipher列表，用于加密
     */
    void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList);

    /**
     * 设置公钥列表，用于本地加密
     *
     * @param pubkeyList  公钥列表，用于加密
     */
    void setPubkeyList(List<Keypair> pubkeyList);

    /**
     * 传入私钥，用于解密
     *
     * @param keypair  Keypair，用于解密
     */
    void setPrivkey(Keypair keypair);

    /**
     * 传入私钥PkeyCipher，用于解密
     *
     * @param pkeyCipher  用于解密
     */
    void setPrivkey(PkeyCipherBase pkeyCipher);


    /**
     * 执行本地加密，加密前必须调用setPubkeyList(List<Keypair>)或者setPkeyCipherList(List<PkeyCipherBase>)设置公钥列表
     *
     * @param plainText 要加密的plaintext
     * @param secretKey 对称加密的key，可以为null
     * @return 返回加密后的ciphertext
     */
    byte[] envelopeSeal(byte[] plainText, byte[] secretKey);

    /**
     * 执行本地解密，解密前必须调用setPrivkey(Keypair)或者setPrivkey(PkeyCipherBase)设置私钥
     *
     * @param cipherText 要解密的ciphertext
     * @param secretKey 对称解密的key，可以为null
     * @return 返回解密后的plaintext
     */
    byte[] envelopeOpen(byte[] cipherText, byte[] secretKey);
}
