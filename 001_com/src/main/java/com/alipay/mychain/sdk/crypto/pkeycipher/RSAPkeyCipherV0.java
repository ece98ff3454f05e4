/*
 * Encrypts up to 190 bytes with an RSA-2048 public key, using OAEP with SHA-256 and MGF1 through
 * the Bouncy Castle provider, and decrypts 256-byte ciphertexts with the PKCS#8 private key. The
 * constructor stores copies of the keys. Given only a private key, it derives the X.509-encoded
 * public key so the same instance can encrypt. Each operation registers the provider, rebuilds the
 * key object from the stored bytes and runs a one-shot cipher; checked JCA exceptions are rethrown
 * as MychainSdkException.
 */
package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import sun.security.rsa.RSAPublicKeyImpl;

public class RSAPkeyCipherV0 implements PkeyCipherBase {

    private byte[] privateKey;
    private byte[] publicKey;

    /**
     * Only KEY_RSA2048_PKCS8 is accepted; missing keys stay null, so isEncryptor and isDecryptor
     * report what this instance can do.
     */
    public RSAPkeyCipherV0(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }
        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            privateKey = ArrayUtils.clone(priKey);
            if (ArrayUtils.isEmpty(pubKey)) {
                publicKey = getPubKeyByPrivkey(priKey);
            }
        }
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V0;
    }

    @Override
    public boolean isEncryptor() {
        // A private key alone also makes this true, because the constructor then derives the
        // public key.
        return ! ArrayUtils.isEmpty(publicKey) || ! ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public boolean isDecryptor() {
        return ! ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public byte[] encrypt(byte[] plainText) {
        if (ArrayUtils.isEmpty(plainText)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText is empty");
        }
        // 190 is the OAEP capacity of a 2048-bit key with SHA-256: 256 - 2*32 - 2.
        if (plainText.length > 190) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText size more than 190!");
        }
        if (! isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        try {
            // Security.addProvider does nothing and returns -1 when a provider of the same name is
            // already installed, so repeated calls do not stack providers.
            Security.addProvider(new BouncyCastleProvider());
            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            // publicKey must be an X.509 SubjectPublicKeyInfo encoding, the same form
            // getPubKeyByPrivkey produces.
            X509EncodedKeySpec rsaPubkeySpec1 = new X509EncodedKeySpec(publicKey);
            RSAPublicKey rsaCipherPubkey = (RSAPublicKey) rsaKeyFactory.generatePublic(rsaPubkeySpec1);
            // The transformation string must match the one in decrypt exactly; a different digest
            // or MGF would make decryption fail with BadPaddingException.
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            rsaCipher.init(Cipher.ENCRYPT_MODE, rsaCipherPubkey);
            return rsaCipher.doFinal(plainText);
        } catch (NoSuchProviderException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (BadPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeySpecException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IllegalBlockSizeException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] decrypt(byte[] cipherText) {
        // A 2048-bit modulus always yields exactly 256 bytes of ciphertext, so any other length is
        // rejected before key work; the message reports 0 for null or empty input.
        if (ArrayUtils.isEmpty(cipherText) || cipherText.length != 256) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "need cipherText size 256 but " + ( ArrayUtils.isEmpty(cipherText) ? 0 : cipherText.length));
        }
        if (! isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY,"no private key");
        }
        try {
            Security.addProvider(new BouncyCastleProvider());
            KeyFactory rsaKeyFactory = KeyFactory.getInstance("RSA", "BC");
            // privateKey must be a PKCS#8 DER encoding; a wrong key or damaged ciphertext fails
            // the OAEP check as BadPaddingException, which is mapped to OTHERS.
            PKCS8EncodedKeySpec rsaPrivkeySpec = new PKCS8EncodedKeySpec(privateKey);
            RSAPrivateKey rsaCipherPrivkey = (RSAPrivateKey) rsaKeyFactory.generatePrivate(rsaPrivkeySpec);
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding", "BC");
            rsaCipher.init(Cipher.DECRYPT_MODE, rsaCipherPrivkey);
            return rsaCipher.doFinal(cipherText);
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, e.getMessage());
        } catch (NoSuchPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (BadPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeySpecException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IllegalBlockSizeException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Rebuilds the public key from the private key's modulus and public exponent. The cast
     * requires the PKCS#8 key to carry CRT fields, and getEncoded returns the X.509 form that
     * encrypt expects.
     */
    private byte[] getPubKeyByPrivkey(byte[] privKey) {
        try {
            Security.addProvider(new BouncyCastleProvider());
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(privKey);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPrivateCrtKey privateK = (RSAPrivateCrtKey) keyFactory.generatePrivate(pkcs8KeySpec);
            RSAPublicKey rsaPublicKey = new RSAPublicKeyImpl(privateK.getModulus(), privateK.getPublicExponent());
            return rsaPublicKey.getEncoded();
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeySpecException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "priKey is invalid :: " + e.getMessage());
        }
    }

}
