/*
 * Seals data for one or more SM2 recipients. A 16-byte session key, either supplied or random,
 * encrypts the data with SM4-CBC, and each recipient's SM2 cipher wraps that same key. The output
 * keeps every piece whole: a 2-byte big-endian recipient count, each wrapped key exactly as its
 * cipher produced it, then the full SM4 ciphertext. The setters accept only local SM2 ciphers or
 * SM2 PKCS8 keypairs, capped at 65535 public keys so the count fits in two bytes. envelopeOpen
 * needs the private key and tries it on each wrapped key in turn until one decrypts.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.SM4CbcPkeyCipherV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.crypto.pkeycipher.SM2PkeyCipherV1;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * SM2 envelope实现
 *
 */
public class SM2EnvelopeV1 implements EnvelopeBase {

    /**
     * Each entry receives its own wrapped copy of the same session key.
     */
    private List<PkeyCipherBase> pubkeyList; //公钥列表

    private PkeyCipherBase privkey;


    /**
     * Hash type given to SM2PkeyCipherV1 for every cipher built from a Keypair.
     */
    private HashTypeEnum hashTypeEnum;

    public SM2EnvelopeV1() {
        // Falls back to the hash type HashFactory currently reports.
        this(HashFactory.getHashTypeEnum());
    }

    public SM2EnvelopeV1(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_SM2_LOCAL_V1;
    }

    @Override
    public boolean isEncryptor() {
        return (pubkeyList != null && !pubkeyList.isEmpty());
    }

    @Override
    public boolean isDecryptor() {
        return privkey != null;
    }

    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        if (pkeyCipherList == null || pkeyCipherList.isEmpty())
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        // envelopeSeal writes the count in two bytes, so 65535 is the largest list it can record.
        if (pkeyCipherList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        } else {
            pubkeyList = new ArrayList<>();
            for (PkeyCipherBase pkeyCipher : pkeyCipherList) {
                if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_SM2_LOCAL_V1) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
                }
                if (!pkeyCipher.isEncryptor()) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
                }
                pubkeyList.add(pkeyCipher);
            }
        }
    }

    @Override
    public void setPubkeyList(List<Keypair> pubkeyList) {
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        if (pubkeyList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        } else {
            this.pubkeyList = new ArrayList<>();
            for (Keypair keypair : pubkeyList) {
                if (keypair.getType() != KeyTypeEnum.KEY_SM2_PKCS8) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
                }

                if (!keypair.isPubkey()) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
                }

                // Each keypair is wrapped in an SM2 cipher built with the configured hash type, as
                // in setPrivkey.
                PkeyCipherBase pkeyCipher = new SM2PkeyCipherV1(keypair
                        , hashTypeEnum
                );
                this.pubkeyList.add(pkeyCipher);
            }
        }
    }

    @Override
    public void setPrivkey(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair should not null");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_SM2_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }

        if (!keypair.isPrivkey()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        this.privkey = new SM2PkeyCipherV1(keypair
                , hashTypeEnum
        );

    }

    @Override
    public void setPrivkey(PkeyCipherBase pkeyCipher) {
        if (pkeyCipher == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pkeyCipher should not null");
        }
        if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_SM2_LOCAL_V1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }

        if (!pkeyCipher.isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        // Kept by reference once it is shown to be a local SM2 cipher able to decrypt.
        this.privkey = pkeyCipher;
    }

    /**
     * 返回完整的数据
     */
    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        // A supplied key must be exactly 16 bytes, the SM4 key size; null means a random key is
        // generated.
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }
        try {

            // Repeating this on each call is harmless, because Security.addProvider returns -1 and
            // changes nothing when the provider is already installed.
            Security.addProvider(new BouncyCastleProvider());
            final Random rnd = new SecureRandom();
            if (secretKey == null) { //secretKey为空，则表示用户未定义secretKey，需要随机生成
                secretKey = new byte[16];
                rnd.nextBytes(secretKey);
            }

            final SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(secretKey);
            final byte[] sm4CipherText = sm4CbcPkeyCipherV1.encrypt(plaintext);

            final int pubkeyNr = pubkeyList.size();
            int totalSize = 2; //2 bytes pubkeyNr
            List<byte[]> sealSkeys = new ArrayList<>();
            // Wrapped sizes are summed first so the output can be allocated once.
            for (PkeyCipherBase publicKey : pubkeyList) {
                final byte[] secretKeyEncrypted = publicKey.encrypt(secretKey);
                totalSize += secretKeyEncrypted.length;
                sealSkeys.add(secretKeyEncrypted);
            }


            totalSize += sm4CipherText.length;
            // Example: two recipients with 104-byte wrapped keys and 48 bytes of SM4 data give 2 +
            // 208 + 48 = 258 bytes.
            byte[] output = new byte[totalSize];
            int index = 0;

            //write pubkeyNr as 2 bytes, big-endian
            output[index++] = (byte) ((pubkeyNr >> 8) & 0xFF);
            output[index++] = (byte) ((pubkeyNr) & 0xFF);
            for (byte[] sealSkey : sealSkeys) {
                System.arraycopy(sealSkey, 0, output, index, sealSkey.length);

                index += sealSkey.length;
            }
            System.arraycopy(sm4CipherText, 0, output, index, sm4CipherText.length);
            return output;
        } catch (Exception e) {
            // Any failure inside the try is rethrown as ErrorCode.OTHERS, with the full stack
            // trace as the message.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] cipherText, byte[] secretKey) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        // Only the private-key path exists, so secretKey is null from here on and the later null
        // checks are always true.
        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY,
                    "secret key provide by user not supported");
        }

        try {

            // Reads the big-endian recipient count written by envelopeSeal.
            int tagByte = (cipherText[0] & 0xFF) << 8;
            tagByte += cipherText[1] & 0xFF;
            int pubkeyNr = tagByte;
            // This exception is caught by the outer catch and therefore surfaces as
            // ErrorCode.OTHERS.
            if (pubkeyNr==0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }
            int index = 2;
            // Each record's length byte sits 7 bytes into the record, so the first one is at 2 + 7
            // = 9.
            int sealKeyOffset = 9; //引入tag_len跳过无用字节
            int totalSealKeysLen = 0;

            if (secretKey == null) { //手动输入的secretKey，自动跳过解密过程
                for (int i = 0; i < pubkeyNr; i++) { //循环，尝试使用本地私钥解密
                    // A record is 8 + leftPartLen bytes, and the next length byte lies one record
                    // further on; e.g. leftPartLen 96 gives a 104-byte record and moves the next
                    // length byte from 9 to 113.
                    int leftPartLen = cipherText[sealKeyOffset];
                    sealKeyOffset += leftPartLen + 2 + 4 + 1 + 1; //随时更新引入escape_len
                    int totalSealKeyLen = 8 + leftPartLen; //不能打死，要计算c1变长
                    totalSealKeysLen += totalSealKeyLen;
                    byte[] secretKeyEncrypted = Arrays.copyOfRange(cipherText, index, index + totalSealKeyLen);
                    index += totalSealKeyLen;
                    // A record wrapped for another recipient fails to decrypt and is ignored
                    // unless it is the last one; once a key has been found, later records are
                    // skipped without decryption.
                    try {
                        if (secretKey == null) {
                            byte[] tempPubkey = privkey.decrypt(secretKeyEncrypted);
                            secretKey = tempPubkey;
                        }
                    } catch (Exception ex) {
                        if (i == pubkeyNr - 1) { //到达循环边界，仍然无法解密，则抛出异常
                            throw ex;
                        }
                    }
                }
            }
            final SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(secretKey);
            // SM4 data starts after the count and all records, the same position index has
            // reached.
            final byte[] sm4CipherText = Arrays.copyOfRange(cipherText, 2 + totalSealKeysLen, cipherText.length);
            // No HMAC is checked in this layout, so the result is whatever SM4CbcPkeyCipherV1
            // decrypts.
            return sm4CbcPkeyCipherV1.decrypt(sm4CipherText);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }
}
