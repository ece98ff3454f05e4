/*
 * Builds and opens a multi-recipient envelope. envelopeSeal encrypts the payload once with a
 * 16-byte AES-GCM key and wraps that key under each RSA public key in pubkeyList. envelopeOpen
 * recovers the key with the one private key in privkey, or takes it directly from the caller,
 * before decrypting the GCM body. Every wrapped key here fills a fixed SEALED_KEY_LENGTH slot, so
 * offsets are found by multiplication instead of by reading length bytes. The setters must run
 * first: sealing needs a public key list, and opening needs a private key unless the caller passes
 * the secret key.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.AesGcmCipherV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV1;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class RSAEnvelopeV1 implements EnvelopeBase {
    /**
     * Nonce and tag lengths inside the GCM body; here they only feed the minimum length quoted in
     * envelopeOpen's error message.
     */
    private static final int NOONCE_IV_LEN = 12;
    private static final int GCM_PARAMETER_LEN = 16;
    /**
     * Fixed size of one wrapped-key slot, 262 bytes; both seal and open step through the wrapped
     * keys by this stride.
     */
    private static final int SEALED_KEY_LENGTH = 2 + 256 + 2 + 2;

    /**
     * Recipients for sealing; isEncryptor is true only when this holds at least one entry.
     */
    private List<PkeyCipherBase> pubkeyList;
    /**
     * Cipher that unwraps the secret key when opening; it is not needed if the caller supplies the
     * key.
     */
    private PkeyCipherBase privkey;

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_RSA_LOCAL_V1;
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
        // The count is stored in two bytes, so 65535 is the largest list the header can hold.
        if (pkeyCipherList.size() > 0xFFFF) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }

        // Rebuilt on every call, so recipients from an earlier call are discarded.
        pubkeyList = new ArrayList<>();
        for (PkeyCipherBase pkeyCipher: pkeyCipherList) {
            if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V1) {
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
            // Only KEY_RSA2048_PKCS8 keypairs are accepted, and each one becomes its own
            // RSAPkeyCipherV1.
            if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }

            PkeyCipherBase pkeyCipher = new RSAPkeyCipherV1(keypair);
            this.pubkeyList.add(pkeyCipher);
        }
    }

    @Override
    public void setPrivkey(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair should not null");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_RSA2048_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!keypair.isPrivkey()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        this.privkey = new RSAPkeyCipherV1(keypair);
    }

    @Override
    public void setPrivkey(PkeyCipherBase pkeyCipher) {
        if (pkeyCipher == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pkeyCipher should not null");
        }
        // Only the RSA-OAEP cipher type may serve as the unwrapping key, and it must be able to
        // decrypt.
        if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_RSA_OAEP_LOCAL_V1 ) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!pkeyCipher.isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        this.privkey = pkeyCipher;
    }

    /**
     * 输出格式：[2字节加密Skey数量][数量*262字节加密Skey][nBytes AES-GCM密文]
     * 2字节加密Skey数量
     * 加密Skey循环，每个262字节
     * gcm_encrypt_data，包含12字节nonce和16字节authTag
     */
    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        // A supplied key must be exactly 16 bytes; null triggers the derivation below.
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }


        try {
            if (secretKey == null) {
                Pkcs8KeyOperator keyGenerator = new Pkcs8KeyOperator();
                Keypair keypair = keyGenerator.generate(KeyTypeEnum.KEY_RSA2048_PKCS8);
                // Without a supplied key, the AES key is derived by kdf from the encoded public key
                // of a freshly generated RSA keypair, so each such seal uses a new key.
                secretKey = kdf(keypair.getPubkeyEncoded());
            }

            AesGcmCipherV1 aesGcmCipherV1 = new AesGcmCipherV1(secretKey);
            // The payload is encrypted once; only the secret key is repeated per recipient.
            byte[] gcmCipherText = aesGcmCipherV1.encrypt(plaintext);

            int pubkeyNr = pubkeyList.size();

            // The output is sized on the rule that each encrypt returns exactly SEALED_KEY_LENGTH
            // bytes. For example, 2 recipients and a 100-byte GCM result give 2 + 524 + 100 = 626
            // bytes.
            int skeyCipherLength = SEALED_KEY_LENGTH * pubkeyNr;
            byte[] output = new byte[2 + skeyCipherLength + gcmCipherText.length];
            //2字节封装skey组数量
            int index = 2;
            // Big-endian recipient count: 300 recipients are written as 0x01 0x2C.
            output[0] = (byte) ((pubkeyNr >> 8) & 0xFF);
            output[1] = (byte) ((pubkeyNr) & 0xFF);
            //紧跟着封装加密的skey
            for (PkeyCipherBase publicKey : pubkeyList) {
                byte[] encryptedSkey = publicKey.encrypt(secretKey);
                System.arraycopy(encryptedSkey, 0, output, index, encryptedSkey.length);
                index += encryptedSkey.length;
            }
            System.arraycopy(gcmCipherText, 0, output, index, gcmCipherText.length);

            return output;
        } catch (Exception e) {
            // Any failure in sealing is rethrown as OTHERS with the stack trace as its message.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] cipherText, byte[] secretKey) {
        // Without privkey, opening still proceeds if the caller supplies the secret key directly,
        // skipping the wrapped keys.
        if (!isDecryptor()) {
            if (secretKey == null) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
            }
        }
        // The two count bytes must be present before they are read.
        if (cipherText == null || cipherText.length < 2) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,"invalid cipher text!");
        }

        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }


        try {
            // Registers BouncyCastle; Security.addProvider makes no change if it is already
            // installed.
            Security.addProvider(new BouncyCastleProvider());
            //2字节封装skey组数量
            int pubkeyNr = ((cipherText[0] & 0xFF) << 8) + (cipherText[1] & 0xFF);
            if (pubkeyNr == 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }

            int index = 2;
            // The body starts after the header and all slots. For 1 recipient, start is 2 + 262 =
            // 264, and the error below then quotes 264 + 12 + 16 + 1 = 293 bytes.
            int start = index + pubkeyNr * SEALED_KEY_LENGTH;
            int aesCipherTextLen = cipherText.length - start;
            // Only a body of zero or negative length is rejected here.
            if (aesCipherTextLen <= 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text, need at least " + (start + NOONCE_IV_LEN + GCM_PARAMETER_LEN + 1) + "bytes");
            }
            if (secretKey == null) {
                // Slots are tried in order until privkey decrypts one, and the first success ends
                // the loop. Failures on other recipients' slots are ignored, except that a failure
                // on the last slot means no slot matched.
                for (int i = 0; i < pubkeyNr; i++) {
                    try {
                        // index moves by the fixed stride, so slot i starts at 2 + i * 262.
                        byte[] encryptedSkey = Arrays.copyOfRange(cipherText, index, index + SEALED_KEY_LENGTH);
                        index += SEALED_KEY_LENGTH;
                        secretKey = privkey.decrypt(encryptedSkey);
                        break;
                    } catch (Exception e) {
                        if (i == pubkeyNr - 1) {
                            throw new MychainSdkException(ErrorCode.OTHERS, "no matching encrypted skey");
                        }
                    }
                }
            }
            // Whether supplied or unwrapped, the key must be 16 bytes before AES-GCM is set up; an
            // unwrapped value of any other length counts as no match.
            if (secretKey == null || secretKey.length != 16) {
                throw new MychainSdkException(ErrorCode.OTHERS, "no matching encrypted skey");
            }

            // Everything from start to the end of the input is handed to GCM decryption as one
            // block.
            byte[] aesCipherText = new byte[aesCipherTextLen];
            System.arraycopy(cipherText, start, aesCipherText, 0, aesCipherTextLen);
            AesGcmCipherV1 aesGcmCipherV1 = new AesGcmCipherV1(secretKey);
            byte[] plainText = aesGcmCipherV1.decrypt(aesCipherText);

            return plainText;
        } catch (Exception e) {
            // Any failure in opening is rethrown as OTHERS carrying the stack trace.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Folds a hash of the input into a 16-byte key by XORing its first 16 bytes with bytes 16 to
     * 31. For example, hash[0] = 0x0F and hash[16] = 0xF0 give key byte 0xFF.
     */
    private byte[] kdf(byte[] input) {
        byte[] hash = HashFactory.getHash().hash(input);
        byte[] hash2 = Arrays.copyOfRange(hash, 16, 32);
        byte[] secretKey = new byte[16];
        for (int i = 0; i < 16; ++i) {
            secretKey[i] = (byte) (hash[i] ^ hash2[i]);
        }
        return secretKey;
    }

}
