/*
 * Encrypts and decrypts single RSA-OAEP blocks with SHA-256 through the BouncyCastle provider, for
 * 2048-bit PKCS#8 keypairs only. The constructor copies the keypair bytes and derives the X.509
 * public key from the private key when none is given. Encrypt takes 1 to 190 bytes and returns the
 * bare OAEP block with no header; decrypt accepts exactly 256 bytes and needs the private key.
 * Provider or key-parsing failures are rethrown as OTHERS errors with the original exception
 * attached.
 */
package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.KeyFactory;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * RSA加密实现
 */
public class RSAPkeyCipherV0 implements PkeyCipherBase {

    // 私钥为Pkcs8格式，加解密使用BouncyCastle的Provider
    private byte[] privateKey;
    /**
     * X.509-encoded public key, the form X509EncodedKeySpec parses in encrypt.
     */
    private byte[] publicKey;

    /**
     * 构造函数
     * 
     * @param keypair keypair实例
     */
    public RSAPkeyCipherV0(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        // Only 2048-bit keys pass, which fixes the 190-byte plaintext limit and the 256-byte
        // ciphertext size used below.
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
            // Rebuilt from the private key's modulus and public exponent; a supplied public key is
            // kept without comparing it with the private key.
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
        return AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V0;
    }

    /**
     * 判断是否拥有加密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isEncryptor() {
        // A private key alone suffices because the constructor derives the public key whenever
        // only a private key is given.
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
        // 190 = 256-byte modulus − 2 × 32-byte SHA-256 digest − 2, the OAEP capacity of a 2048-bit
        // key.
        if (plainText.length > 190) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "plainText size more than 190!");
        }
        if (!isEncryptor()) { // check加密key合法性
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        try {
            // Repeating this each call adds no duplicate: addProvider leaves an installed provider
            // in place and returns -1.
            Security.addProvider(new BouncyCastleProvider());
            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            X509EncodedKeySpec rsaPubkeySpec1 = new X509EncodedKeySpec(this.publicKey);
            RSAPublicKey rsaCipherPubkey = (RSAPublicKey) rsaKeyFactory
                    .generatePublic(rsaPubkeySpec1);
            // OAEP is randomized, so the same plaintext gives a different 256-byte block on each
            // call.
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            rsaCipher.init(Cipher.ENCRYPT_MODE, rsaCipherPubkey);
            return rsaCipher.doFinal(plainText);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, e.getMessage(), e);
        }
    }

    /**
     * 解密
     * 
     * @param cipherText 密文
     * @return 明文
     */
    @Override
    public byte[] decrypt(byte[] cipherText) {
        // Length is checked before the key; the message reports the actual size, 0 for null or
        // empty input.
        if (ArrayUtils.isEmpty(cipherText) || !(cipherText.length == 256)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need cipherText size 256 but "
                            + (ArrayUtils.isEmpty(cipherText) ? 0 : cipherText.length));
        }
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            PKCS8EncodedKeySpec rsaPrivkeySpec = new PKCS8EncodedKeySpec(this.privateKey);
            RSAPrivateKey rsaCipherPrivkey = (RSAPrivateKey) rsaKeyFactory
                    .generatePrivate(rsaPrivkeySpec);

            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            rsaCipher.init(Cipher.DECRYPT_MODE, rsaCipherPrivkey);
            return rsaCipher.doFinal(cipherText);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, e.getMessage(), e);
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
            Security.addProvider(new BouncyCastleProvider());
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privKey);
            KeyFactory keyFactory = java.security.KeyFactory.getInstance("RSA");
            // The cast needs the CRT form, which carries the public exponent; this lookup uses the
            // default "RSA" provider, not "BC" by name.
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
