/*
 * Seals a message for one or more ECC R1 recipients, and opens it either with a recipient's
 * private key or with the 16-byte AES key passed in directly. Sealing derives the AES key from a
 * fresh R1 seed keypair through kdf, encrypts the plaintext with AES-GCM, and encrypts that AES
 * key itself once for each recipient cipher in pubkeyList. The output is a two-byte recipient
 * count, SEALED_KEY_LEN bytes per recipient, then the GCM ciphertext, with no algorithm id, size
 * fields or per-entry lengths. Opening either tries each sealed entry against privkey until one
 * decrypts or uses the supplied key, so kdf and hashTypeEnum matter only when sealing.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.AesGcmCipherV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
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

public class EccR1EnvelopeV1 implements EnvelopeBase{
    /**
     * Fixed width of each sealed key. Seal sizes its buffer with it and open slices entries at
     * this stride, so every recipient cipher's output must be exactly this long.
     */
    private final static int SEALED_KEY_LEN = 94;
    private List<PkeyCipherBase> pubkeyList;
    private PkeyCipherBase privkey;
    /**
     * Used only by kdf during sealing. It is not passed to the recipient ciphers, so
     * setHashTypeEnum can be called at any time before envelopeSeal.
     */
    private HashTypeEnum hashTypeEnum = HashFactory.getHash().getHashType();

    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_ECCR1_LOCAL_V1;
    }
    
    @Override
    public boolean isEncryptor() {
        return pubkeyList != null && !pubkeyList.isEmpty();
    }

    @Override
    public boolean isDecryptor() {
        return privkey != null;
    }
    
    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        if (pkeyCipherList == null || pkeyCipherList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        // The recipient count is stored in two bytes, which caps it at 65535.
        if (pkeyCipherList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }
        
        pubkeyList = new ArrayList<>();
        for (PkeyCipherBase pkeyCipher : pkeyCipherList) {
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
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        if (pubkeyList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }
        
        this.pubkeyList = new ArrayList<>();
        for (Keypair keypair: pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_ECCR1_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            
            // Public keys are wrapped without any hash type.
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
        privkey = new EccR1PkeyCipherV1(keypair);
    }

    @Override
    public void setPrivkey(PkeyCipherBase pkeyCipher) {
        if (pkeyCipher == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pkeyCipher should not null");
        }
        if (pkeyCipher.getAlgo() != AlgoIdEnum.PKEY_CIPHER_ECCR1_LOCAL_V1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
        }
        if (!pkeyCipher.isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        privkey = pkeyCipher;
    }

    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secretKey must null!");
        }

        try {
            //1. generate seed keypair
            int pubkeyNr = pubkeyList.size();
            // A new seed keypair on every call gives each envelope a fresh AES key; only the
            // seed's encoded public key is used.
            Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCR1_PKCS8);

            //2. generate secret key
            secretKey = kdf(keypair.getPubkeyEncoded());
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            byte[] gcmCipherText = cipher.encrypt(plaintext);

            // Two recipients give 2 + 94 * 2 = 190 bytes before the GCM ciphertext, which fills
            // the rest of the buffer.
            int totalSize = 2 + SEALED_KEY_LEN * pubkeyNr + gcmCipherText.length;
            byte[] output = new byte[totalSize];

            //3. encrypt secret key with each public key
            output[0] = (byte) ((pubkeyNr >> 8) & 0xFF);
            output[1] = (byte) (pubkeyNr & 0xFF);
            // Entries are written back to back in pubkeyList order, without length prefixes.
            int index = 2;
            for (PkeyCipherBase publicKey: pubkeyList) {
                // Each recipient seals the 16-byte AES key itself, so an opener recovers it
                // directly and never needs kdf.
                byte[] secretKeyEncrypted = publicKey.encrypt(secretKey);
                System.arraycopy(secretKeyEncrypted, 0, output, index, secretKeyEncrypted.length);
                index += secretKeyEncrypted.length;
            }

            //4. aes-gcm encrypt plaintext with secret key
            System.arraycopy(gcmCipherText, 0, output, index, gcmCipherText.length);

            return output;
        } catch (Exception e) {
            // Any failure, including a null plaintext, comes back as ErrorCode.OTHERS with the
            // stack trace as its message.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] cipherText, byte[] secretKey) {
        // A caller-supplied secretKey lets a holder of the AES key open the envelope without any
        // private key.
        if (!isDecryptor() && secretKey == null){
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // Two bytes are needed just to read the recipient count.
        if (cipherText == null || cipherText.length < 2) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text!");
        }

        // A supplied AES key must be 16 bytes, the size kdf produces.
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid secret_key!");
        }

        try {
            int pubkeyNr = ((cipherText[0] & 0xFF) << 8) + (cipherText[1] & 0xFF);
            // The count is needed even when secretKey is given, because the GCM part starts at 2 +
            // 94 * pubkeyNr.
            if (pubkeyNr == 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }

            int index = 2;
            // Entries are walked only when no key was supplied; a supplied key skips every
            // private-key decrypt.
            if (secretKey == null){
                for (int i = 0; i < pubkeyNr; i++) {
                    byte[] secretKeyEncrypted = Arrays.copyOfRange(cipherText, index, index + SEALED_KEY_LEN);
                    index += SEALED_KEY_LEN;
                    try {
                        secretKey = privkey.decrypt(secretKeyEncrypted);
                        break;
                    } catch (Exception e) {
                        // A failure means the entry was sealed for someone else; the exception is
                        // rethrown only after the last entry also fails.
                        if (i == (pubkeyNr - 1)) {
                            throw e;
                        }
                    }
                }
            }

            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            // The GCM offset comes from the count, not from index, so it is the same whichever
            // entry matched. An offset past the end makes copyOfRange throw, and that is wrapped
            // below.
            byte[] gcmCipher = Arrays.copyOfRange(cipherText, 2 + SEALED_KEY_LEN * pubkeyNr, cipherText.length);
            return cipher.decrypt(gcmCipher);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Turns a digest of the seed's encoded public key into a 16-byte AES key by XORing digest
     * bytes 0 to 15 with bytes 16 to 31; digest bytes past the 32nd are ignored.
     */
    private byte[] kdf(byte[] input) {
        final int AES_KEY_LENGTH = 16;
        byte[] hash = HashFactory.getHash(hashTypeEnum).hash(input);

        byte[] hash2 = Arrays.copyOfRange(hash, AES_KEY_LENGTH, 2*AES_KEY_LENGTH);
        byte[] secretKey = new byte[AES_KEY_LENGTH];
        for (int i = 0; i < AES_KEY_LENGTH; ++i) {
            secretKey[i] = (byte)(hash[i]^hash2[i]);
        }
        return secretKey;
    }
}
