/*
 * Builds and opens a multi-recipient digital envelope. envelopeSeal encrypts the payload once with
 * a 16-byte SM4 key and wraps that key separately under every SM2 public key held in pubkeyList.
 * envelopeOpen reads the recipient count, walks the wrapped keys until the single private key in
 * privkey unwraps one, then decrypts the SM4 body. The setters fill these two fields and reject
 * wrong algorithms or key kinds up front, so a sealing instance needs setPubkeyList or
 * setPkeyCipherList first, and an opening instance needs setPrivkey first. Both directions share
 * one layout: a 2-byte big-endian count, the wrapped keys in list order, then the SM4 ciphertext.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.SM4CbcPkeyCipherV1;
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

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM2EnvelopeV1 implements EnvelopeBase {
    private static final int SM4_128_BLOCK_SIZE = 16;
    /**
     * Recipients used for sealing; either setter replaces it wholesale, and isEncryptor is true
     * only once it holds at least one entry.
     */
    private List<PkeyCipherBase> pubkeyList;
    /**
     * The one SM2 cipher able to decrypt; envelopeOpen tries it against the wrapped keys in turn.
     */
    private PkeyCipherBase privkey;

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_SM2_LOCAL_V1;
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
        if (pkeyCipherList == null || pkeyCipherList.size() == 0) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        // The count is later written into two bytes, so 65535 (0xFFFF) is the largest list the
        // header can describe.
        if (pkeyCipherList.size() > 0xFFFF) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        // The list is rebuilt on each call, so recipients from an earlier call are discarded
        // rather than appended to.
        this.pubkeyList = new ArrayList<>();
        for (PkeyCipherBase pkeyCipher: pkeyCipherList) {
            if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_SM2_LOCAL_V1) {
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
        if (pubkeyList.size() > 0xFFFF) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        this.pubkeyList = new ArrayList<>();
        for (Keypair keypair: pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_SM2_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }

            // Each keypair is wrapped in its own SM2PkeyCipherV1 so sealing can call encrypt the
            // same way for every recipient.
            PkeyCipherBase pkeyCipher = new SM2PkeyCipherV1(keypair);
            this.pubkeyList.add(pkeyCipher);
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

        this.privkey = new SM2PkeyCipherV1(keypair);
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
        this.privkey = pkeyCipher;
    }

    /**
     * 输出格式：[2字节加密Skey数量][各公钥加密的Skey][SM4加密数据体]
     * 2字节加密Skey数量
     * 加密Skey1
     * 加密Skey2
     * …
     * SM4加密数据体
     */
    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        // A caller-supplied key must be exactly 16 bytes; null means a random key is generated
        // below.
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }


        try {
            // Security.addProvider returns -1 and changes nothing when a provider of that name is
            // already installed, so calling it on every seal adds no duplicates.
            Security.addProvider(new BouncyCastleProvider());

            //secret key :secure random
            SecureRandom rnd = new SecureRandom();
            //如果没有传入密钥，就自动生成
            if (secretKey == null) {
                secretKey = new byte[16];
                rnd.nextBytes(secretKey);
            }

            // encrypt use sm4
            SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(secretKey);
            // The payload is encrypted only once, and only the 16-byte key is wrapped per
            // recipient, so the output grows by one wrapped key per public key rather than by a
            // copy of the payload.
            byte[] sm4CipherText = sm4CbcPkeyCipherV1.encrypt(plaintext);

            int pubkeyNr = pubkeyList.size();

            // Lengths are totalled before allocating because each wrapped key's size is taken from
            // its encrypt result rather than assumed; the count starts at 2 for the header.
            int totalSize = 2;
            List<byte[]> sealSkeys = new ArrayList<>();
            for (PkeyCipherBase publicKey : pubkeyList) {
                byte[] secretKeyEncrypted = publicKey.encrypt(secretKey);
                totalSize += secretKeyEncrypted.length;
                sealSkeys.add(secretKeyEncrypted);
            }
            totalSize += sm4CipherText.length;
            byte[] output = new byte[totalSize];
            int index = 0;
            // Big-endian count: 3 recipients give header bytes 0x00 0x03, and 300 give 0x01 0x2C.
            output[index++] = (byte) ((pubkeyNr >> 8) & 0xFF);
            output[index++] = (byte) ((pubkeyNr) & 0xFF);
            //紧跟着封装加密的skey
            for (byte[] sealSkey : sealSkeys) {
                System.arraycopy(sealSkey, 0, output, index, sealSkey.length);
                index += sealSkey.length;
            }
            System.arraycopy(sm4CipherText, 0, output, index, sm4CipherText.length);
            return output;
        } catch (Exception e) {
            // Any failure inside the try, including one from the ciphers, is rethrown as OTHERS
            // with the full stack trace as its message.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] cipherText, byte[] secretKey) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        // Here the key can only be recovered through privkey; a key passed in by the caller is
        // refused.
        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "secret key provide by user not supported");
        }

        try {
            //2字节封装skey组数量
            int pubkeyNr = ((cipherText[0] & 0xFF) << 8) + (cipherText[1] & 0xFF);
            if (pubkeyNr == 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }

            int index = 2;
            // Wrapped keys vary in length, so each span is worked out from a length byte inside
            // it. sealKeyOffset points at that byte and starts 7 bytes past the first key, which
            // begins at offset 2.
            int sealKeyOffset = 9;
            int totalSealKeysLen = 0;
            if (secretKey == null) {
                for (int i = 0; i < pubkeyNr; i++) {
                    // Example: if the byte at offset 9 is 100, the first wrapped key covers 108
                    // bytes, from offset 2 to 110. The next length byte is then read at 9 + 108 =
                    // 117, again 7 bytes past that key's start.
                    int leftPartLen = cipherText[sealKeyOffset];
                    sealKeyOffset += (leftPartLen + 2 + 4 + 1 + 1);
                    int totalSealKeyLen = (8 + leftPartLen);
                    // The loop runs over every key even after one unwraps, because
                    // totalSealKeysLen must cover all wrapped keys to find where the SM4 body
                    // begins.
                    totalSealKeysLen += totalSealKeyLen;
                    byte[] secretKeyEncrypted = Arrays.copyOfRange(cipherText, index, index + totalSealKeyLen);
                    index += totalSealKeyLen;
                    try {
                        if (secretKey == null) {
                            // Only the first key that decrypts is kept; later keys are skipped by
                            // the null check but are still measured.
                            byte[] tempPubkey = privkey.decrypt(secretKeyEncrypted);
                            secretKey = tempPubkey;
                        }
                    } catch (Exception e) {
                        // Failures on keys meant for other recipients are ignored. Because decrypt
                        // is skipped once a key is found, the rethrow on the last key fires only
                        // when no earlier key matched.
                        if (i == pubkeyNr - 1) {
                            throw e;
                        }
                    }
                }
            }

            SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(secretKey);
            // The SM4 body starts right after the header and all wrapped keys, e.g. at 2 + 108 =
            // 110 for a single 108-byte key.
            byte[] sm4CipherText = Arrays.copyOfRange(cipherText, 2 + totalSealKeysLen, cipherText.length);
            byte[] plainText = sm4CbcPkeyCipherV1.decrypt(sm4CipherText);
            return plainText;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }
}
