/*
 * Encrypts and decrypts byte arrays with AES in GCM mode through the BouncyCastle JCE provider,
 * under the key held by CipherBase. encrypt draws a fresh random IV for each call and runs GCM. It
 * then reorders the provider output so the authentication tag sits right after the IV, behind a
 * two-byte algorithm id. decrypt checks the length and the id, puts the tag back at the end as the
 * JCE cipher expects, and lets GCM verify it. Every checked JCE exception in either direction is
 * rethrown as MychainSdkException with ErrorCode.OTHERS and the stack trace text.
 */
package com.alipay.mychain.sdk.crypto.cipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * AES GCM Cipher V1
 * 密文格式:
 *
 *         |--2bytes--|----kIvLen bytes----|--kTagLen bytes--|---N bytes---|
 * 标准格式     AlgoId        IV                authTag         GcmCipherText
 *
 * GCM加密结果后面带AuthTag，这里把它拿出来放到IV之后，即|AlgoId|IV|AuthTag|GcmCipherText|
 */
public class AesGcmCipherV1 extends CipherBase {

    public AesGcmCipherV1(byte[] key) {
        super(key);
        // Registering the provider makes the "BC" lookups in encrypt and decrypt resolvable;
        // Security.addProvider returns -1 and changes nothing when a provider of that name is
        // already installed, so building many instances does not stack duplicates.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Override
    public byte[] encrypt(byte[] plaintext) {
        try {
            SecretKey skey = new SecretKeySpec(key, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
            byte[] iv = new byte[kIvLen];
            // A new IV per call keeps two encryptions under one key from sharing an IV, which GCM
            // requires; the IV is stored in the output so decrypt can read it back.
            new SecureRandom().nextBytes(iv);
            // GCMParameterSpec takes the tag length in bits, hence kTagLen * 8; decrypt builds the
            // same spec so both sides agree on the tag size.
            GCMParameterSpec gcmSpec = new GCMParameterSpec(kTagLen * 8, iv);
            aesCipher.init(Cipher.ENCRYPT_MODE, skey, gcmSpec);
            // The provider returns the body with the tag appended, so the length is
            // plaintext.length + kTagLen, e.g. 5 + kTagLen for a 5-byte plaintext.
            byte[] gcmCipherText = aesCipher.doFinal(plaintext);
            // Sized as 2 id bytes + kIvLen + gcmCipherText.length, which already counts the tag,
            // so it fits id, IV, tag and body exactly: for the 5-byte plaintext, 2 + kIvLen +
            // kTagLen + 5 bytes.
            byte[] output = new byte[1 + 1 + kIvLen + gcmCipherText.length];

            //提取gcmciper text(不带auth tag)
            byte[] gcmCipherTextWithouTag = Arrays.copyOfRange(gcmCipherText, 0, gcmCipherText.length - kTagLen);
            //附加明文auth tag
            byte[] authtag = Arrays.copyOfRange(gcmCipherText, gcmCipherTextWithouTag.length, gcmCipherText.length);

            byte[] algoid = getAlgo().toBytes();

            // Only two id bytes are copied, and every offset below assumes the id occupies exactly
            // those two bytes.
            System.arraycopy(algoid, 0, output, 0, 1 + 1);
            System.arraycopy(iv, 0, output, 1 + 1, kIvLen);
            System.arraycopy(authtag, 0, output, 1 + 1 + kIvLen, kTagLen);
            System.arraycopy(gcmCipherTextWithouTag, 0, output, 1 + 1 + kIvLen + kTagLen, gcmCipherTextWithouTag.length);
            return output;
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (BadPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IllegalBlockSizeException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidAlgorithmParameterException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) {
        // Input shorter than id + IV + tag cannot be split; a body of zero bytes passes and
        // decrypts to an empty array, which is what encrypt produces for an empty plaintext.
        if (ciphertext == null || ciphertext.length < 1 + 1 + kIvLen + kTagLen)
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text!");

        //确认是否为aes gcm密文
        if (AlgoIdEnum.valueOf(ciphertext) != this.getAlgo())
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");

        //提取IV和auth tag
        byte[] iv = Arrays.copyOfRange(ciphertext, 1 + 1, 1 + 1 + kIvLen);
        byte[] authtag = Arrays.copyOfRange(ciphertext, 1 + 1 + kIvLen, 1 + 1 + kIvLen + kTagLen);

        //提取gcm cipher text，并附加authtag拼成完整aes gcm密文，为获取plain text做准备
        byte[] gcmCipherTextWithouTag = Arrays.copyOfRange(ciphertext, 1 + 1 + kIvLen + kTagLen, ciphertext.length);
        // Rebuilds body-then-tag, the order the JCE GCM cipher consumes, because encrypt moved the
        // tag in front of the body.
        byte[] aesCipherText = new byte[kTagLen + gcmCipherTextWithouTag.length];
        System.arraycopy(gcmCipherTextWithouTag, 0, aesCipherText, 0, gcmCipherTextWithouTag.length);
        System.arraycopy(authtag, 0, aesCipherText, gcmCipherTextWithouTag.length, kTagLen);

        try {
            SecretKey skey = new SecretKeySpec(key, "AES");
            Cipher aesCipher = Cipher.getInstance("AES/GCM/NoPadding", "BC");
            GCMParameterSpec gcmSpec = new GCMParameterSpec(kTagLen * 8, iv);
            aesCipher.init(Cipher.DECRYPT_MODE, skey, gcmSpec);
            // doFinal verifies the tag before returning plaintext; a wrong key, IV or altered byte
            // raises AEADBadTagException, a BadPaddingException subclass, which surfaces as
            // ErrorCode.OTHERS below.
            return aesCipher.doFinal(aesCipherText);
        } catch (NoSuchAlgorithmException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (InvalidAlgorithmParameterException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (BadPaddingException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IllegalBlockSizeException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public AlgoIdEnum getAlgo() {
        // encrypt writes this id into the first two bytes, and decrypt rejects input whose parsed
        // id differs from it.
        return AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1;
    }
}
