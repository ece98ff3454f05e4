package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.KeyFactory;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA加密实现
 */
public class RSAPkeyCipherV1 implements PkeyCipherBase {
    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    // 私钥为Pkcs8格式，加解密使用BouncyCastle的Provider
    private byte[] privateKey;
    private byte[] publicKey;

    private HashTypeEnum hashTypeEnum;

    private static final int RSA2048_KEY_LEN = 256;
    private static final int OAEP_HASH_LEN = 32;
    /**
     * 最大支持待加密数据长度 RSA2048_KEY_LEN - 2 * OAEP_HASH_LEN - 2
     */
    private static final int MAX_MESSAGE_LEN = 190;

    /**
     * 构造函数
     * 
     * @param keypair keypair实例
     */
    public RSAPkeyCipherV1(Keypair keypair) {
        this(keypair, HashFactory.getHashTypeEnum());
    }

    /**
     * 构造函数
     * 
     * @param keypair keypair实例
     * @param hashVersion hashVersion
     */
    public RSAPkeyCipherV1(Keypair keypair, HashTypeEnum hashVersion) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }

        this.hashTypeEnum = hashVersion;
        if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }

        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            this.publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            this.privateKey = ArrayUtils.clone(priKey);
            if (ArrayUtils.isEmpty(pubKey)) {
                this.publicKey = this.getPubKeyByPrivkey(priKey);
            }
        }
    }

    /**
     * 获取算法标识
     * 
     * @return 算法标识
     */
    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V1;
    }

    /**
     * 判断是否拥有加密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isEncryptor() {
        return !ArrayUtils.isEmpty(this.publicKey) || !ArrayUtils.isEmpty(this.privateKey);
    }

    /**
     * 判断是否拥有解密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isDecryptor() {
        return !ArrayUtils.isEmpty(this.privateKey);
    }

    /**
     * 加密数据
     * 
     * @param plainText 明文
     * @return 密文数据
     */
    @Override
    public byte[] encrypt(byte[] plainText) {
        if (ArrayUtils.isEmpty(plainText)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText is empty");
        }
        if (plainText.length > MAX_MESSAGE_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "plainText size more than " + MAX_MESSAGE_LEN + "!");
        }
        if (!isEncryptor()) { // check加密key合法性
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        try {
            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            X509EncodedKeySpec rsaPubkeySpec1 = new X509EncodedKeySpec(this.publicKey);
            RSAPublicKey rsaCipherPubkey = (RSAPublicKey) rsaKeyFactory
                    .generatePublic(rsaPubkeySpec1);
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            rsaCipher.init(Cipher.ENCRYPT_MODE, rsaCipherPubkey);
            byte[] rawCipher = rsaCipher.doFinal(plainText);
            byte[] output = new byte[262];

            System.arraycopy(getAlgo().toBytes(), 0, output, 0, 2);
            byte[] pubkeyWithAlgo = new byte[2 + publicKey.length];
            System.arraycopy(KeyTypeEnum.KEY_RSA2048_PKCS8.toBytes(), 0, pubkeyWithAlgo, 0, 2);
            System.arraycopy(publicKey, 0, pubkeyWithAlgo, 2, publicKey.length);
            System.arraycopy(CryptoUtils.getPubkeyFp(pubkeyWithAlgo, hashTypeEnum), 0, output, 2,
                    4);
            System.arraycopy(rawCipher, 0, output, 6, rawCipher.length);

            return output;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 解密
     * 
     * @param ciphertext 密文
     * @return 明文
     */
    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "no private key");
        }
        int minimumCipherTextLength = RSA2048_KEY_LEN;
        if (ciphertext.length < minimumCipherTextLength) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "cipher text length is too short");
        }
        try {
            byte[] rawCipherText = new byte[ciphertext.length - 6];
            System.arraycopy(ciphertext, 6, rawCipherText, 0, rawCipherText.length);

            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(this.privateKey);
            RSAPrivateCrtKey rsaPrivateCrtKey = (RSAPrivateCrtKey) rsaKeyFactory
                    .generatePrivate(pkcs8EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, rsaPrivateCrtKey);
            return cipher.doFinal(rawCipherText);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * 由RSA私钥计算公钥
     * 
     * @param privKey 私钥
     * @return 公钥
     */
    private byte[] getPubKeyByPrivkey(byte[] privKey) {
        try {
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privKey);
            KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
            RSAPrivateCrtKey privateK = (RSAPrivateCrtKey) keyFactory.generatePrivate(pkcs8KeySpec);
            RSAPublicKey rsaPublicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(
                            new RSAPublicKeySpec(privateK.getModulus(), privateK
                                    .getPublicExponent()));
            return rsaPublicKey.getEncoded(); //RSA公钥的Encoded存储的公钥代表即为X509格式下的代表
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, e.getMessage(), e);
        }
    }
}
