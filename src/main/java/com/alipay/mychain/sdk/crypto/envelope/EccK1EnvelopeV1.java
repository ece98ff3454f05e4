/*
 * Seals a message for one or more ECC K1 recipients, and opens such an envelope with one
 * recipient's private key. Sealing generates a fresh K1 seed keypair and derives a 16-byte AES key
 * by running kdf over the seed's encoded public key. It then encrypts the plaintext with AES-GCM
 * and encrypts the seed's private key id once for each recipient cipher in pubkeyList. Opening
 * parses the same layout, tries each sealed entry against privkey until one decrypts, feeds the
 * recovered bytes to the same kdf and decrypts the GCM part. The setters must fill pubkeyList
 * before sealing and privkey before opening. hashTypeEnum is read both when key ciphers are built
 * and inside kdf.
 */
package com.alipay.mychain.sdk.crypto.envelope;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.cipher.AesGcmCipherV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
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

public class EccK1EnvelopeV1 implements EnvelopeBase{
    private List<PkeyCipherBase> pubkeyList;
    private PkeyCipherBase privkey;
    /**
     * Defaults to the factory's default hash type. It is handed to every EccK1KDFV1 built by the
     * Keypair setters and is also used by kdf, so seal and open reach the same AES key only when
     * both sides use the same value.
     */
    private HashTypeEnum hashTypeEnum = HashFactory.getHash().getHashType();

    /**
     * Ciphers already built by setPubkeyList or setPrivkey(Keypair) keep the hash type they were
     * created with; only ciphers built later, and kdf, see the new value.
     */
    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_V1;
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
        // envelopeSeal writes the recipient count as a two-byte big-endian field, so 65535 is the
        // largest count it can hold.
        if (pkeyCipherList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }
        
        // A new list replaces the old one rather than being appended to, so each call redefines
        // the whole recipient set.
        pubkeyList = new ArrayList<>();
        for (PkeyCipherBase pkeyCipher : pkeyCipherList) {
            // Each entry must be a K1 KDF cipher that holds a public key; the call fails on the
            // first entry that is not.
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
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        if (pubkeyList.size() > 65535) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "too many public keys");
        }
        
        this.pubkeyList = new ArrayList<>();
        for(Keypair keypair : pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            
            // Each public key is wrapped with the hash type current at this moment.
            PkeyCipherBase pkeyCipher = new EccK1KDFV1(keypair, hashTypeEnum);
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
        privkey = new EccK1KDFV1(keypair, hashTypeEnum);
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
        // The cipher is taken as given, so its hash type is whatever it was built with, not
        // hashTypeEnum.
        privkey = pkeyCipher;
    }

    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        if (secretKey != null) {
            // The AES key is always generated inside this method, so any caller-supplied key is
            // rejected.
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secretKey must null!");
        }

        try {
            final int IV_LEN = 12;
            final int AUTHTAG_LEN = 16;
            int pubkeyNr = pubkeyList.size();
            // Size of everything after the 6-byte header (algo id plus this size field), assuming
            // each sealed key is 70 bytes behind a 2-byte length. For one recipient and a 10-byte
            // plaintext: 2 + 72 + 2 + 2 + 12 + 16 + 10 = 116, so output is 122 bytes.
            int totalSize = 2 + (70 + 2) * pubkeyNr + 2 + 2 + IV_LEN + AUTHTAG_LEN + plaintext.length;
            byte[] output = new byte[6 + totalSize] ;

            //1. generate seed keypair
            Keypair  keypair= new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);

            //2. generate secret key
            secretKey = kdf(keypair.getPubkeyEncoded());
            // A new seed keypair is made on every call, so every envelope gets its own AES key,
            // derived from the seed's encoded public key.
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            byte[] gcmCipherText = cipher.encrypt(plaintext);
            // The ciphertext size is written in two bytes, so at most 65535 bytes fit.
            if (gcmCipherText.length > 0xFFFF) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plaintext too long");
            }

            int index = 0;
            byte[] envelopeAlgoId = getAlgo().toBytes();
            // The header is the two-byte algorithm id followed by the four-byte totalSize, which
            // envelopeOpen checks against the bytes that follow it.
            System.arraycopy(envelopeAlgoId, 0, output, index, 2);
            index += 2;
            byte[] totalSizeBytes = ByteUtils.intToBytes(totalSize);
            System.arraycopy(totalSizeBytes, 0, output, index, 4);
            index += 4;

            //3. encrypt private key
            output[index++] = (byte) ((pubkeyNr >> 8) & 0xFF);
            output[index++] = (byte) (pubkeyNr & 0xFF);
            // Each recipient entry is a two-byte big-endian length followed by the seed's private
            // key id encrypted under that recipient's cipher, written in pubkeyList order.
            for (PkeyCipherBase publicKey: pubkeyList) {
                byte[] secretKeyEncrypted = publicKey.encrypt(keypair.getPrivkeyId());
                output[index++] = (byte) ((secretKeyEncrypted.length >> 8) & 0xFF);
                output[index++] = (byte) (secretKeyEncrypted.length & 0xFF);
                System.arraycopy(secretKeyEncrypted, 0, output, index, secretKeyEncrypted.length);
                index += secretKeyEncrypted.length;
            }

            //4. aes-gcm encrypt plaintext with secret key
            output[index++] = (byte) ((gcmCipherText.length >> 8) & 0xFF);
            output[index++] = (byte) (gcmCipherText.length & 0xFF);
            // The GCM output goes last, behind its two-byte length, and envelopeOpen requires that
            // length to equal exactly the bytes remaining.
            System.arraycopy(gcmCipherText, 0, output, index, gcmCipherText.length);

            return output;
        } catch (Exception e) {
            // Every failure inside the try, including the too-long check and a null plaintext,
            // reaches the caller as ErrorCode.OTHERS with the stack trace text as its message.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] ciphertext, byte[] secretKey) {
        if (!isDecryptor()){
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // Eight bytes is the smallest buffer that holds the two-byte algo id, the four-byte size
        // and the two-byte recipient count.
        if (ciphertext == null || ciphertext.length < 8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher text!");
        }

        if (secretKey != null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "secretKey must null!");
        }
        // The leading bytes must carry the id that envelopeSeal writes.
        if (AlgoIdEnum.valueOf(ciphertext)!= getAlgo()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");
        }

        try {
            int index = 2;
            byte[] totalSizeBytes = Arrays.copyOfRange(ciphertext, index, index + Integer.BYTES);
            index += Integer.BYTES;
            int totalSize = ByteUtils.byteArrayToInt(totalSizeBytes);
            // totalSize counts everything after the 6-byte header, so it must equal the remaining
            // length exactly.
            if (totalSize != (ciphertext.length - index)) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid totalSize!");
            }
            
            int pubkeyNr = ((ciphertext[index++] & 0xFF) << 8) + (ciphertext[index++] & 0xFF);
            if (pubkeyNr == 0) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key number!");
            }
            // Requires room for pubkeyNr entries of 2 + 70 bytes plus at least one further byte,
            // so the entry reads below stay inside the array.
            if (ciphertext.length <= (index + pubkeyNr * 72)) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid length of ciphertext.");
            }

            int i = 0;
            for (; i < pubkeyNr; i++) {
                int size = ((ciphertext[index++] & 0xFF) << 8) + (ciphertext[index++] & 0xFF);
                // An entry whose length prefix is not 70 aborts the whole open, even if a later
                // entry would have matched privkey.
                if (size != 70) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid size of encrypted public key.");
                }

                byte[] secretKeyEncrypted = Arrays.copyOfRange(ciphertext, index, index + 70);
                index+= 70;
                try {
                    // A failed decrypt means this entry was sealed for another recipient; the
                    // exception is rethrown only when the last entry also fails.
                    byte[] tempPubkey = privkey.decrypt(secretKeyEncrypted);
                    secretKey = kdf(tempPubkey);
                    // break skips the loop's own increment, so i is advanced here to mark this
                    // entry as consumed. With pubkeyNr = 3 and a match at entry 0, i becomes 1 and
                    // the loop below adds 72 twice, landing on the GCM length field.
                    i++;
                    break;
                } catch (Exception e) {
                    if (i == (pubkeyNr - 1)) {
                        throw e;
                    }
                }
            }

            // skip the sealed keys after the one that was opened
            for (; i < pubkeyNr; i++) {
                // Later entries are stepped over by fixed width, without reading their length
                // prefixes.
                index += (70 + 2);
            }
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            int gmcCipherSize = ((ciphertext[index++] & 0xFF) << 8) + (ciphertext[index++] & 0xFF);
            // The GCM length must cover exactly the rest of the buffer; extra or missing bytes are
            // rejected.
            if (gmcCipherSize != (ciphertext.length - index)) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid length of gmcCipherSize.");
            }
            byte[] gcmCipher = Arrays.copyOfRange(ciphertext, index, ciphertext.length);
            // AES-GCM authentication makes this fail if the derived key is wrong or the data was
            // altered, and that failure is wrapped as ErrorCode.OTHERS.
            return cipher.decrypt(gcmCipher);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Folds a digest of input into a 16-byte AES key by XORing digest bytes 0 to 15 with bytes 16
     * to 31. Digest bytes past the 32nd do not affect the key.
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
