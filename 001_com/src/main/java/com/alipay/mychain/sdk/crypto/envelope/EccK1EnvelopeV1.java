/*
 * Builds and opens envelopes for up to 65535 recipients, where one content key protects the
 * message and any recipient can recover it. Sealing generates a fresh key pair and derives a
 * 16-byte AES-GCM key by hashing its encoded public key. It encrypts the plaintext with that key
 * and, for each recipient, stores the fresh private key encrypted under that recipient's
 * EccK1KDFV1 cipher. Opening walks the recipient entries and tries its own private key on each
 * until one decrypts, then re-derives the content key from the recovered bytes with the same kdf,
 * skips the remaining entries and decrypts the body. Recipients must be set before sealing and a
 * private key before opening.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.AesGcmCipherV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.EccK1KDFV1;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * eccK1Envelope implement.
 */
public class EccK1EnvelopeV1 implements EnvelopeBase {

    /**
     * IV and tag sizes of the AES-GCM output, used only to precompute the envelope size.
     */
    private static final int IV_LEN = 12;
    private static final int AUTHTAG_LEN = 16;
    /**
     * Recipient ciphers in the order their entries are written; capped at 65535 because the count
     * is stored in two bytes.
     */
    private List<PkeyCipherBase> pubkeyList;    // public keys.
    private PkeyCipherBase privkey;       // private key.

    /**
     * Instantiates a new eccK1Envelope.
     *
     */
    public EccK1EnvelopeV1() {
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_V1;
    }

    @Override
    public boolean isEncryptor() {
        // Any non-empty list qualifies, since every recipient gets its own entry.
        return pubkeyList != null && pubkeyList.size() > 0;
    }

    @Override
    public boolean isDecryptor() {
        return privkey != null;
    }

    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        if ((pkeyCipherList == null) || (pkeyCipherList.size() == 0)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        // The count is written as an unsigned 16-bit value, so 65535 is the largest that fits.
        if (pkeyCipherList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "too many public keys");
        }
        pubkeyList = new ArrayList<PkeyCipherBase>();
        for (PkeyCipherBase pkeyCipher : pkeyCipherList) {
            if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_KDF_ECCK1_LOCAL_V1) {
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
        if ((pubkeyList == null) || (pubkeyList.size() == 0)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        if (pubkeyList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "too many public keys");
        }

        // Replaced before the entries are checked, so a bad key partway through leaves a partial
        // list behind.
        this.pubkeyList = new ArrayList<PkeyCipherBase>();
        for (Keypair keypair : pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            PkeyCipherBase pkeyCipher = new EccK1KDFV1(keypair);
            this.pubkeyList.add(pkeyCipher);
        }
    }

    @Override
    public void setPrivkey(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair should not null");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!keypair.isPrivkey()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        privkey = new EccK1KDFV1(keypair);
    }

    @Override
    public void setPrivkey(PkeyCipherBase pkeyCipher) {
        if (pkeyCipher == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pkeyCipher should not null");
        }
        if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_KDF_ECCK1_LOCAL_V1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!pkeyCipher.isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // Only the algorithm id and decrypt capability are checked; envelopeOpen uses this cipher
        // solely through decrypt.
        privkey = pkeyCipher;
    }

    /**
     * Envelope seal byte [ ].
     *
     * @param plaintext the plaintext
     * @param secretKey must be null
     * @return the byte [ ]
     */
    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        // The content key is always derived internally, so a caller-supplied one is refused.
        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secretKey must null!");
        }
        try {
            //2(key num)+72N+2(ciphertext size)+2(cipher algoid)+28(iv+authtag)+plaintextlen
            int pubkeyNr = pubkeyList.size();
            // Each recipient entry counts as 72 bytes, a 2-byte length plus a 70-byte encrypted
            // key, a size envelopeOpen also enforces; 2 recipients and an 11-byte plaintext give
            // 2+144+2+2+12+16+11 = 189, and the output adds 6 bytes for the algorithm id and size
            // field.
            int totalSize = 2 + 72 * pubkeyNr + 2 + 2 + IV_LEN + AUTHTAG_LEN + plaintext.length;
            byte[] output = new byte[2 + 4 + totalSize];

            //secret key generation
            Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
            // generate the symmetric envelope key
            secretKey = kdf(keypair.getPubkeyEncoded());
            // The content key comes from the fresh public key while recipients get the fresh
            // private key; envelopeOpen hashes what privkey.decrypt returns, which must equal
            // these encoded public-key bytes for the keys to agree.
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);

            //encrypt the plaintext with the secretkey
            byte[] gcmCipherText = cipher.encrypt(plaintext);
            // The ciphertext size is written in two bytes, so at most 65535 bytes fit.
            if (gcmCipherText.length > 0xFFFF) {
                // With the 30-byte overhead from the size formula, plaintexts above 65505 bytes
                // end here.
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plaintext too long");
            }

            //output
            int index = 0;
            //algoid
            byte[] envelopeAlgoId = this.getAlgo().toBytes();
            System.arraycopy(envelopeAlgoId, 0, output, index, 2);
            index += 2;

            // The size field counts every byte after itself: key count, entries, body length and
            // body.
            byte[] totalSizeBytes = ByteUtils.intToBytes(totalSize);
            System.arraycopy(totalSizeBytes, 0, output, index, 4);
            index += 4;

            //public key num
            output[index++] = (byte) (pubkeyNr >> 8 & 0xFF);
            output[index++] = (byte) (pubkeyNr & 0xFF);

            //encrypted keys
            for (PkeyCipherBase publicKey : pubkeyList) {
                // Every recipient encrypts the same fresh private key; the size formula and
                // envelopeOpen both expect each result to be 70 bytes.
                byte[] secretKeyEncrypted = publicKey.encrypt(keypair.getPrivkeyId());

                //encrypted key size
                output[index++] = (byte) (secretKeyEncrypted.length >> 8 & 0xFF);
                output[index++] = (byte) (secretKeyEncrypted.length & 0xFF);
                //encrypted key
                System.arraycopy(secretKeyEncrypted, 0, output, index, secretKeyEncrypted.length);
                index += secretKeyEncrypted.length;
            }

            //ciphertext size
            output[index++] = (byte) (gcmCipherText.length >> 8 & 0xFF);
            output[index++] = (byte) (gcmCipherText.length & 0xFF);
            //ciphertext
            System.arraycopy(gcmCipherText, 0, output, index, gcmCipherText.length);

            return output;
        } catch (Exception e) {
            // Any exception from the steps above is rethrown as an OTHERS error whose message is
            // the full stack trace text.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }


    @Override
    public byte[] envelopeOpen(byte[] ciphertext, byte[] secretKey) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // 8 bytes is the least needed to read the algorithm id, the size field and the key count.
        if (ciphertext == null || ciphertext.length < 8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text!");
        }
        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secretKey must null!");
        }
        // AlgoIdEnum.valueOf reads the leading id from the envelope bytes.
        if (AlgoIdEnum.valueOf(ciphertext) != this.getAlgo()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");
        }
        try {
            int index = 2;
            // check the total size
            byte[] totalSizeBytes = Arrays.copyOfRange(ciphertext, index, index + 4);
            index += 4;
            int totalSize = ByteUtils.byteArrayToInt(totalSizeBytes);
            // The stored size must equal the bytes after the first 6, e.g. 189 for a 195-byte
            // envelope.
            if (totalSize != ciphertext.length - index) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid totalSize!");
            }

            int pubkeyNr = ((ciphertext[index++] & 0xFF) << 8) + (ciphertext[index++] & 0xFF);

            if (pubkeyNr == 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }

            // At least one byte must follow the declared entries (index is 8 here), so 2 entries
            // need an envelope longer than 152 bytes.
            if (ciphertext.length <= index + pubkeyNr * 72) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid length of ciphertext.");
            }

            int i;
            for (i = 0; i < pubkeyNr; ++i) {
                int size = ((ciphertext[index++] & 0xFF) << 8) + (ciphertext[index++] & 0xFF);
                // Exactly 70 bytes per entry keeps every entry at the 72-byte stride used when
                // skipping.
                if (size != 70) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid size of encrypted public key.");
                }
                byte[] secretKeyEncrypted = Arrays.copyOfRange(ciphertext, index, index + size);
                index += size;

                // A wrong private key is expected to make decrypt throw; that entry is passed
                // over, and only a failure on the last entry propagates.
                try {
                    byte[] tempPubkey = privkey.decrypt(secretKeyEncrypted);
                    secretKey = kdf(tempPubkey);
                    // Steps past the matched entry before leaving, since break bypasses the loop's
                    // own increment.
                    ++i;
                    break;
                } catch (Exception e) {
                    if (i == pubkeyNr - 1) {
                        throw e;
                    }
                    continue;
                }
            }

            // Skips the remaining entries at 72 bytes each: with 3 entries and a match at the
            // second, i is 2 here and index advances once.
            for (; i < pubkeyNr; ++i) {
                index += 72;
            }

            //decrypt user data through the symmetric key
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);

            // The body length must exactly fill the rest of the envelope.
            int gmcCipherSize = ((ciphertext[index++] & 0xFF) << 8) + (ciphertext[index++] & 0xFF);
            if (gmcCipherSize != ciphertext.length - index) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid length of gmcCipherSize.");
            }
            byte[] gcmCipher = Arrays.copyOfRange(ciphertext, index, ciphertext.length);
            byte[] plainText = cipher.decrypt(gcmCipher);

            return plainText;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Folds the digest into a 16-byte key by XORing its halves, key[i] = h[i] ^ h[16+i], e.g. 0x12
     * and 0x34 give 0x26; the hash is expected to produce at least 32 bytes.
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
