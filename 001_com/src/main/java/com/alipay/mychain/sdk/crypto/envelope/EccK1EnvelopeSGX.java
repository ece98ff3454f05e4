/*
 * Seals a message for exactly one recipient public key, and opens such envelopes with the matching
 * private key or with the raw 16-byte content key. Sealing encrypts the plaintext under a 16-byte
 * AES-GCM content key. It then generates a fresh key pair and runs its private key through the
 * recipient's EccK1KDFV1 cipher. Thirty-two bytes of that result are hashed into a key that wraps
 * the content key, and the output packs a 3-byte header, the fresh public key, the wrapped key and
 * the ciphertext. Opening rebuilds the same wrapping key from the stored public key and the local
 * private key. The setters must run first: envelopeSeal needs a single public key, and
 * envelopeOpen needs a private key unless the content key is passed in.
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.util.encoders.Hex;

public class EccK1EnvelopeSGX implements EnvelopeBase {
    /**
     * isEncryptor accepts only a list of exactly one cipher, so a longer list from
     * setPkeyCipherList passes the setter yet still blocks envelopeSeal.
     */
    private List<PkeyCipherBase> pubkeyList;    // public keys.
    /**
     * Set by either setPrivkey overload; envelopeOpen casts it to EccK1KDFV1 to read the raw
     * private key, so it must be that class when opening without a content key.
     */
    private PkeyCipherBase priKey;       // private key.

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_SGX;
    }

    @Override
    public boolean isEncryptor() {
        // True only for exactly one key, because envelopeSeal writes a single wrapped key and
        // reads only pubkeyList.get(0).
        return pubkeyList != null && pubkeyList.size() == 1;
    }

    @Override
    public boolean isDecryptor() {
        return priKey != null;
    }

    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        // Rejecting null or empty input before the field is replaced keeps the previous list on
        // that failure; a bad entry inside the loop leaves a partly filled new list instead.
        if ((pkeyCipherList == null) || (pkeyCipherList.size() == 0)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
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
        // Unlike setPkeyCipherList, this overload enforces the single-key limit itself.
        if (pubkeyList.size() != 1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "more than one public keys");
        }

        this.pubkeyList = new ArrayList<PkeyCipherBase>();
        for (Keypair keypair : pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            // Each accepted key pair is wrapped in an EccK1KDFV1 cipher, the same kind
            // setPkeyCipherList demands through its algorithm id.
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
        priKey = new EccK1KDFV1(keypair);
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
        // Stored as given: only the algorithm id and decrypt capability are checked, not the
        // concrete class that envelopeOpen later casts to.
        priKey = pkeyCipher;
    }

    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys or public key more than one");
        }
        // A caller-supplied content key must be exactly 16 bytes, an AES-128 key; null means one
        // is drawn at random below.
        if ((secretKey != null) && (secretKey.length != 16)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "invalid secret_key,secret key is not 16 bytes");
        }

        try {
            if (secretKey == null) {
                // Each of the 16 bytes comes from nextInt(256), a value 0 to 255 that the byte
                // cast keeps as its low 8 bits.
                int secretKeyLength = 16;
                secretKey = new byte[secretKeyLength];
                for (int i = 0; i < secretKeyLength; i++) {
                    secretKey[i] = (byte) (new SecureRandom().nextInt(256));
                }

            }

            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            // The first 2 bytes of this output are not stored; envelopeOpen puts
            // CIPHER_AES_GCM_LOCAL_V1.toBytes() in their place, so the round trip holds only if
            // encrypt writes that id there.
            byte[] gcmCipherTextOri = cipher.encrypt(plaintext);

            // A fresh key pair per envelope; its public key goes into the output so the recipient
            // can redo the key derivation.
            Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);

            PkeyCipherBase pkeyCipherBase = pubkeyList.get(0);
            // Combines the fresh private key with the recipient public key; bytes 6 to 37 of the
            // result feed the hash below.
            byte[] kQRaw = pkeyCipherBase.encrypt(keypair.getPrivkeyId());

            // derive the key that seals the user key from the shared secret in kQRaw
            byte[] z = new byte[36];
            // z holds the 32 copied bytes, then bytes 32 to 34 left zero and byte 35 set to 1,
            // i.e. the secret followed by the four bytes 00 00 00 01.
            System.arraycopy(kQRaw, 6, z, 0, 32);
            z[35] = 0x01;
            byte[] interKeyOri = HashFactory.getHash().hash(z);
            byte[] interKey = new byte[16];
            // Only the first 16 bytes of the digest are kept, as the AES key that wraps the
            // content key.
            System.arraycopy(interKeyOri, 0, interKey, 0, 16);

            AesGcmCipherV1 userKeyCipher = new AesGcmCipherV1(interKey);
            // Wrapping a 16-byte key yields 46 bytes if the cipher emits a 2-byte id, 12-byte IV,
            // the data and a 16-byte tag, as EccK1EnvelopeV1's size formula assumes; 44 of them
            // are stored.
            byte[] sealedKey = userKeyCipher.encrypt(secretKey);

            //output
            byte[] output = new byte[3 + 64 + 44 + gcmCipherTextOri.length - 2];
            // Layout: 3-byte header, 64-byte public key at offset 3, wrapped key at 67 to 110,
            // then the GCM output minus its first 2 bytes from offset 111; an 11-byte plaintext
            // gives 41 GCM bytes and a 3+64+44+39 = 150-byte envelope.
            int index = 0;
            //public key num
            output[index++] = (byte) (pubkeyList.size() & 3);
            //public key size
            output[index++] = 64;
            //type of public key
            output[index++] = 4;

            // Uses the fixed offset 3, where the three header writes have already left index; the
            // public key id must be at least 64 bytes or arraycopy throws.
            System.arraycopy(keypair.getPubkeyId(), 0, output, 3, 64);
            index += 64;
            //sealedKey allcipher
            System.arraycopy(sealedKey, 2, output, index, 44);
            // index is now 111, where the GCM body starts.
            index += 44;
            //gcm ciphertext
            System.arraycopy(gcmCipherTextOri, 2, output, index, gcmCipherTextOri.length - 2);

            return output;
        } catch (Exception e) {
            // Any exception from the steps above is rethrown as an OTHERS error whose message is
            // the full stack trace text.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] ciphertext, byte[] secretKey) {
        // Opening needs either the private key or the content key; with the content key, the
        // public key and wrapped key in the envelope are ignored.
        if (!isDecryptor() && secretKey == null) {
            throw new MychainSdkException(ErrorCode.TEE_CODE_DECRYPTION_FAILURE, "no privatekey and no secret key");
        }
        if ((secretKey != null) && (secretKey.length != 16)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "invalid secret_key,secret key is not 16 bytes");
        }

        // Rebuilds the GCM input as the AES-GCM algorithm id plus everything from offset 111, so
        // its length is ciphertext.length - 109, e.g. 41 bytes for the 150-byte example.
        byte[] encryptedText = new byte[2 + ciphertext.length - 3 - 64 - 44];
        System.arraycopy(AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1.toBytes(), 0, encryptedText, 0, 2);
        System.arraycopy(ciphertext, 3 + 64 + 44, encryptedText, 2, encryptedText.length - 2);
        if (secretKey != null) { //secretkey is usr key
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            return cipher.decrypt(encryptedText);
        }
        // R is the sender's fresh public key, stored at offsets 3 to 66.
        byte[] R = new byte[64];
        System.arraycopy(ciphertext, 3, R, 0, 64);
        System.out.println(Hex.toHexString(R));
        // Mirrors envelopeSeal with the roles swapped, using the local private key with the stored
        // fresh public key, so the wrapping key matches only if both pairings give the same bytes
        // at offsets 6 to 37.
        byte[] kQRaw = new EccK1KDFV1(new Keypair(R)).encrypt(((EccK1KDFV1) priKey).getPrivateKey());
        byte[] z = new byte[36];
        System.arraycopy(kQRaw, 6, z, 0, 32);
        z[35] = 0x01;
        // Same derivation as in envelopeSeal; a change here must be made there too or envelopes
        // from one side no longer open on the other.
        byte[] interKeyOri = HashFactory.getHash().hash(z);
        byte[] interKey = new byte[16];
        System.arraycopy(interKeyOri, 0, interKey, 0, 16);
        // Restores the 46-byte wrapped key: the 2-byte algorithm id plus the 44 bytes at offsets
        // 67 to 110.
        byte[] encryptedKey = new byte[46];
        System.arraycopy(AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1.toBytes(), 0, encryptedKey, 0, 2);
        System.arraycopy(ciphertext, 3 + 64, encryptedKey, 2, 44);

        AesGcmCipherV1 userKeyCipher = new AesGcmCipherV1(interKey);
        // The unwrapped content key then decrypts the body exactly as in the content-key branch
        // above.
        secretKey = userKeyCipher.decrypt(encryptedKey);

        AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
        return cipher.decrypt(encryptedText);
    }

    /**
     * Round-trip demo: one key pair serves as both recipient and private key, a fresh envelope is
     * printed, then a fixed envelope is opened without a content key and printed as text.
     */
    public static void main(String[] args) {
        List<Keypair> keypairs = new ArrayList<>();

        Keypair keypair = new Keypair(Hex.decode("5955e9deff91af6c4801fedfd5638de482f8bc5f09f18839cf92f380aeae4284be210b9668777ae7f09fc8a2e1ee03f06f512ba0b8771288efad0d0d96047a41"),
                Hex.decode("307447966efeb7d1e003285c7f8d74a158c72d0face4c4800d867f8e9af7630f"));
        keypairs.add(keypair);
        EccK1EnvelopeSGX eccK1EnvelopeSGX = new EccK1EnvelopeSGX();
        eccK1EnvelopeSGX.setPubkeyList(keypairs);
        eccK1EnvelopeSGX.setPrivkey(keypair);
        byte[] sealed = eccK1EnvelopeSGX.envelopeSeal("hello world".getBytes(), null);
        System.out.println(Hex.toHexString(sealed));
        sealed = Hex.decode("014004865d384a32ad539fec69b8a2892a9601302f0b733f1e1cc6b86249d700bfa977d8da28275176b8acfdfb9f84219e1a12b4e15172ab6551caaee72f3d1f0e58d772547cb97c478598fc361594bf0aeaf88652ad4b3619cac92b173a2b340e69daef677b73f1d4f74804c358d946bfe50f8bc904cec26770aba02d224fb432309c97aa52d5b8805d7c62170f293d282904e6076a");
        byte[] plaintext = eccK1EnvelopeSGX.envelopeOpen(sealed, null);
        System.out.println(new String(plaintext));
    }
}
