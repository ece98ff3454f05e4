/*
 * Builds and opens envelopes for several recipients. A 16-byte AES key encrypts the payload with
 * AES-GCM, and a copy of that key is sealed under each recipient's ECC R1 public-key cipher. The
 * setters fill pubkeyList for sealing or privkey for opening, and isEncryptor/isDecryptor report
 * which side is ready. envelopeSeal writes a 2-byte big-endian recipient count, then the sealed
 * keys in list order, then the AES-GCM output. envelopeOpen reads the count, tries its private key
 * on each slot until one decrypts, and uses that key, or a key the caller passes in, to decrypt
 * the tail.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.AesGcmCipherV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.EccR1PkeyCipherV1;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * ECC R1信封
 * envelope格式：(2字节)公钥数目 + 公钥1加密的skey + 公钥2加密的skey + ... + skey用AES-GCM加密的原文
 * skey由临时生成的密钥对的公钥经KDF派生
 */
public class EccR1EnvelopeV1 implements EnvelopeBase {

    /**
     * Recipient ciphers in the order their sealed keys are written. Both setters assign a new
     * list, so changes to the caller's list after the call have no effect.
     */
    private List<PkeyCipherBase> pubkeyList;
    /**
     * Cipher tried against each key slot in envelopeOpen. Either setPrivkey overload sets it, and
     * it stays null until then.
     */
    private PkeyCipherBase privkey;

    /** AES GCM IV */
    private static final int IV_LEN = 12;
    /** AES GCM authtag */
    private static final int AUTHTAG_LEN = 16;
    /** 公钥加密后的skey长度 */
    private static final int SEALED_KEY_LEN = 94;

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_ECCR1_LOCAL_V1;
    }

    @Override
    public boolean isEncryptor() {
        return pubkeyList != null && pubkeyList.size() > 0;
    }

    @Override
    public boolean isDecryptor() {
        return privkey != null;
    }

    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        // Empty lists are rejected so isEncryptor cannot become true without recipients. The 65535
        // cap below is the largest count the 2-byte header can hold.
        if (pkeyCipherList == null || pkeyCipherList.size() == 0) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }

        if (pkeyCipherList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        pubkeyList = new ArrayList<>();
        for (PkeyCipherBase pkeyCipher : pkeyCipherList) {
            // Only ECC R1 ciphers that can encrypt are accepted, because envelopeOpen parses every
            // slot at the fixed SEALED_KEY_LEN width.
            if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_ECCR1_LOCAL_V1) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!pkeyCipher.isEncryptor()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            pubkeyList.add(pkeyCipher);
        }
    }

    @Override
    public void setPubkeyList(List<Keypair> pubkeyList) {
        if (pubkeyList == null || pubkeyList.size() == 0) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }

        if (pubkeyList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        this.pubkeyList = new ArrayList<>();
        for (Keypair keypair : pubkeyList) {
            // Each Keypair must be an ECC R1 PKCS8 public key. It is wrapped in an
            // EccR1PkeyCipherV1, so sealing then takes the same path as setPkeyCipherList.
            if (keypair.getType() != KeyTypeEnum.KEY_ECCR1_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            PkeyCipherBase pkeyCipher = new EccR1PkeyCipherV1(keypair);
            this.pubkeyList.add(pkeyCipher);
        }
    }

    @Override
    public void setPrivkey(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair should not null");
        }

        if (keypair.getType() != KeyTypeEnum.KEY_ECCR1_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }

        if (!keypair.isPrivkey()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // Replaces any earlier private key and leaves the public-key list untouched.
        this.privkey = new EccR1PkeyCipherV1(keypair);
    }

    @Override
    public void setPrivkey(PkeyCipherBase pkeyCipher) {
        if(pkeyCipher == null){
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pkeyCipher should not null");
        }
        if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_ECCR1_LOCAL_V1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!pkeyCipher.isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        this.privkey = pkeyCipher;
    }

    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }

        // Callers cannot pass a key here, because the symmetric key is derived fresh inside each
        // call, so any non-null value is refused.
        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secretKey must null!");
        }

        try {
            int pubkeyNr = pubkeyList.size();

            // 用临时公私钥派生出用于加密的密钥
            Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCR1_PKCS8);
            // Only the encoded public half of the new keypair goes into kdf, and the private half
            // is not used further. The 16-byte result becomes the AES key.
            secretKey = kdf(keypair.getPubkeyEncoded());

            // 用派生出的密钥加密数据
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);

            byte[] gcmCipherText = cipher.encrypt(plaintext);
            // The size assumes every sealed key is SEALED_KEY_LEN bytes. For example, 3 recipients
            // and a 40-byte GCM output give 2 + 3*94 + 40 = 324 bytes.
            int totalSize = 2 + pubkeyNr * SEALED_KEY_LEN + gcmCipherText.length;

            byte[] output = new byte[totalSize];

            // 写入skey加密的个数
            output[0] = (byte) ((pubkeyNr >> 8) & 0xFF);
            // The count is stored big-endian: 300 recipients give 300 >> 8 = 1 and 300 & 0xFF =
            // 44, so the header is 0x01 0x2C.
            output[1] = (byte) ((pubkeyNr) & 0xFF);
            int index = 2;

            // 用公钥加密skey
            for (PkeyCipherBase publicKey : pubkeyList) {
                // The same derived key is sealed once per recipient in list order, so slot i
                // belongs to pubkeyList entry i.
                byte[] secretKeyEncrypted = publicKey.encrypt(secretKey);
                System.arraycopy(secretKeyEncrypted, 0, output, index, secretKeyEncrypted.length);
                index += secretKeyEncrypted.length;
            }

            System.arraycopy(gcmCipherText, 0, output, index, gcmCipherText.length);

            return output;
        } catch (Exception e) {
            // Any failure, including one from key generation or the ciphers, surfaces as OTHERS
            // with the full stack trace as its message.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] cipherText, byte[] secretKey) {

        // Opening needs either a stored private key or a 16-byte key passed in. When a key is
        // passed in, the sealed slots are skipped entirely.
        if (!isDecryptor() && secretKey == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        if (cipherText == null || cipherText.length < 2) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text!");
        }

        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }

        try {

            // Reads the 2-byte big-endian count written by envelopeSeal. The MychainSdkException
            // thrown for a zero count is caught below and rewrapped as OTHERS.
            int pubkeyNr = ((cipherText[0] & 0xFF) << 8) + (cipherText[1] & 0xFF);
            if(pubkeyNr == 0){
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }
            // CIPHER PARSE
            int index = 2;
            if (secretKey == null) {
                byte[] tempPubkey;
                byte[] encryptedSkey;
                for (int i = 0; i < pubkeyNr; i++) {
                    // 每次读取并尝试去用私钥解密密钥
                    encryptedSkey = Arrays.copyOfRange(cipherText, index, index + SEALED_KEY_LEN);
                    index += SEALED_KEY_LEN;
                    try {
                        // The first slot that decrypts wins. A failure is ignored unless it comes
                        // from the last slot, in which case that exception propagates.
                        tempPubkey = privkey.decrypt(encryptedSkey);
                        secretKey = tempPubkey;
                        break;
                    }catch (Exception e){
                        if(i == pubkeyNr - 1){
                            throw e;
                        }
                    }
                }
            }

            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            // The GCM part starts after every slot, whichever slot matched. For three recipients
            // it starts at byte 2 + 3*94 = 284.
            byte[] gcmCipher = Arrays.copyOfRange(cipherText, 2 + pubkeyNr * SEALED_KEY_LEN, cipherText.length);
            byte[] plainText = cipher.decrypt(gcmCipher);
            return plainText;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * KDF
     * K = HASH前16字节 ^ HASH后16字节
     */
    private byte[] kdf(byte[] input){
        // Only the first 32 digest bytes are used, and the result is always 16 bytes, the same
        // length envelopeOpen requires of a key passed in.
        byte[] hash = HashFactory.getHash().hash(input);

        byte[] latterHalf = Arrays.copyOfRange(hash, 16, 32);

        byte[] K = new byte[16];
        for(int i = 0;i<16;i++){
            K[i] = (byte)(hash[i] ^ latterHalf[i]);
        }
        return K;
    }
}
