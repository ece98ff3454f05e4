/*
 * Builds and opens a hybrid envelope: the payload is AES-GCM encrypted under a 16-byte content
 * key, which is AES-GCM encrypted in turn under an intermediate key. That key is derived from one
 * recipient public key and an EccK1 key pair generated fresh for each seal. Recipients come from
 * setPubkeyList or setPkeyCipherList, and the opening key from either setPrivkey. Both sides
 * derive the intermediate key the same way: 32 bytes from offset 6 of an EccK1KDFV1 encrypt result
 * plus a four-byte counter, hashed with hashTypeEnum and cut to 16 bytes. The envelope holds a
 * 3-byte header, the 64-byte fresh public key, 44 sealed-key bytes and the payload ciphertext,
 * with AES-GCM ids stripped and restored.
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

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.util.encoders.Hex;

public class EccK1EnvelopeSGX implements EnvelopeBase {
    /**
     * pubkey list
     */
    private List<PkeyCipherBase> pubkeyList;

    /**
     * unsealing private key
     */
    private PkeyCipherBase priKey;

    /**
     * 默认的hashType取自HashFactory
     */
    private HashTypeEnum hashTypeEnum = HashFactory.getHash().getHashType();

    /**
     * Affects only EccK1KDFV1 instances created afterwards and the hashing in envelopeSeal and
     * envelopeOpen, so call it before setPubkeyList or setPrivkey(Keypair); ciphers built earlier
     * keep their own hash type.
     */
    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_SGX;
    }

    @Override
    public boolean isEncryptor() {
        // Exactly one recipient is required; setPkeyCipherList accepts longer lists, but then this
        // returns false and envelopeSeal refuses to run.
        return (pubkeyList != null && pubkeyList.size() == 1);
    }

    @Override
    public boolean isDecryptor() {
        return priKey != null;
    }

    @Override
    public void setPkeyCipherList(List<PkeyCipherBase> pkeyCipherList) {
        if (pkeyCipherList == null || pkeyCipherList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }

        // The list is replaced rather than extended, so each call discards earlier recipients.
        pubkeyList = new ArrayList<>();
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
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        if (pubkeyList.size() != 1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "more than one public keys");
        }

        this.pubkeyList = new ArrayList<>();
        for (Keypair keypair : pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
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
        this.priKey = new EccK1KDFV1(keypair, hashTypeEnum);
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
        // The cipher is stored unchanged; envelopeOpen later casts it to EccK1KDFV1 to read its
        // private key.
        this.priKey = pkeyCipher;
    }

    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys or public key more than one");
        }
        // A caller-given content key must be 16 bytes; null means a random one is generated below.
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                "invalid secret_key,secret key is not 16 bytes");
        }
        try {
            // encrypt plaintext
            if (secretKey == null) {
                int secretKeyLength = 16;
                secretKey = new byte[secretKeyLength];
                SecureRandom random = new SecureRandom();
                for (int i = 0; i < secretKeyLength; i++) {
                    secretKey[i] = (byte) random.nextInt(256);
                }
            }
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            // Holds a 2-byte id followed by IV, tag and body as laid out by AesGcmCipherV1; the id
            // is dropped when copied into the envelope.
            byte[] gcmCipherTextOri = cipher.encrypt(plaintext);


            // k(Q)
            Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCK1_PKCS8);
            // Only entry 0 is used; isEncryptor has already ensured the list holds exactly one
            // element.
            PkeyCipherBase pkeyCipherBase = pubkeyList.get(0);
            // Runs the recipient's cipher on the fresh private key; envelopeOpen runs the same
            // operation on the fresh public key R with the recipient's private key, and both read
            // 32 bytes from offset 6 of the result.
            byte[] kQRaw = pkeyCipherBase.encrypt(keypair.getPrivkeyId());
            // X of k(Q)
            byte[] z = new byte[4 + 32];
            System.arraycopy(kQRaw, 6, z, 0, 32);
            // z is those 32 bytes followed by 00 00 00 01, the last four bytes holding the counter
            // value 1 in big-endian order.
            z[35] = 0x01;
            byte[] interKeyOri = HashFactory.getHash(hashTypeEnum).hash(z);

            // intermediate AES key
            byte[] interKey = new byte[16];
            // Only the first 16 bytes of the digest are kept, giving a 16-byte AES key whatever
            // the digest length.
            System.arraycopy(interKeyOri, 0, interKey, 0, 16);

            // encrypt user AES key
            AesGcmCipherV1 userKeyCipher = new AesGcmCipherV1(interKey);
            // Sealing the 16-byte content key yields 2 + kIvLen + kTagLen + 16 bytes, and the
            // envelope copies 44 of them starting after the id.
            byte[] sealedKey = userKeyCipher.encrypt(secretKey);


            // envelop
            int index = 0;
            // Total is 3 header bytes + 64 public-key bytes + 44 sealed-key bytes + the payload
            // without its id, i.e. 111 + gcmCipherTextOri.length - 2; the 65 counts the third
            // header byte with the key.
            byte[] output = new byte[1 + 1 + 65 + 44 + gcmCipherTextOri.length - 2];
            // isEncryptor forces the size to be 1, so this byte is always 0x01.
            output[index++] = (byte) (pubkeyList.size() & 0x03); // Ver
            output[index++] = (byte) 0x40; // kQ_len
            output[index++] = (byte) 0x04;
            // The 64 public-key bytes fill offsets 3 to 66, right after the 0x04 byte.
            System.arraycopy(keypair.getPubkeyId(), 0, output, 3, 64);
            System.arraycopy(sealedKey, 2, output, 1 + 1 + 65, 44);
            System.arraycopy(gcmCipherTextOri, 2, output, 1 + 1 + 65 + 44, gcmCipherTextOri.length - 2);

            return output;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] envelopeOpen(byte[] ciphertext, byte[] secretKey) {
        // A content key lets its holder open the envelope without any private key; otherwise a
        // private key must already be set.
        if (!isDecryptor() && secretKey == null) {
            throw new MychainSdkException(ErrorCode.TEE_CODE_DECRYPTION_FAILURE, "no privatekey and no secret key");
        }
        if (secretKey != null && secretKey.length != 16) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                "invalid secret_key,secret key is not 16 bytes");
        }
        // restore aes_gcm cipher
        byte[] encrypt = new byte[2 + ciphertext.length - 111];
        // The payload starts at offset 111 (3 + 64 + 44); prefixing the AES-GCM id rebuilds the
        // exact form AesGcmCipherV1.decrypt checks, which is why encrypt holds 2 +
        // ciphertext.length - 111 bytes.
        System.arraycopy(AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1.toBytes(), 0, encrypt, 0, 2);
        System.arraycopy(ciphertext, 111,
                encrypt, 2, encrypt.length - 2);

        // With a given key the fresh public key and the sealed key are ignored; a wrong key fails
        // the GCM tag check with ErrorCode.OTHERS.
        if (secretKey != null) {
            AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
            return cipher.decrypt(encrypt);
        }


        // k(Q) R
        byte[] R = new byte[64];
        // These are the 64 bytes after the three header bytes, the fresh public key written by
        // envelopeSeal.
        System.arraycopy(ciphertext, 3, R, 0, 64);


        // kQ
        byte[] kQRaw = new EccK1KDFV1(new Keypair(R), hashTypeEnum).encrypt(((EccK1KDFV1)priKey).getPrivateKey());
        // X of k(Q)
        byte[] z = new byte[4 + 32];
        // Same derivation as envelopeSeal; if sealer and opener use different hash types, interKey
        // differs and the sealed key fails its tag check.
        System.arraycopy(kQRaw, 6, z, 0, 32);
        z[35] = 0x01;
        byte[] interKeyOri = HashFactory.getHash(hashTypeEnum).hash(z);

        // intermediate AES key
        byte[] interKey = new byte[16];
        System.arraycopy(interKeyOri, 0, interKey, 0, 16);


        // restore encrypted user AES key
        byte[] encryptedKey = new byte[46];
        // 46 = the 2-byte id + the 44 sealed-key bytes read from offsets 67 to 110.
        System.arraycopy(AlgoIdEnum.CIPHER_AES_GCM_LOCAL_V1.toBytes(), 0, encryptedKey, 0, 2);
        System.arraycopy(ciphertext, 1 + 1 + 65, encryptedKey, 2, 44);

        // decrypt user AES key
        AesGcmCipherV1 userKeyCipher = new AesGcmCipherV1(interKey);
        // Yields the 16-byte content key; with the wrong private key this GCM check fails with
        // ErrorCode.OTHERS.
        secretKey = userKeyCipher.decrypt(encryptedKey);

        // decrypt ciphertext
        AesGcmCipherV1 cipher = new AesGcmCipherV1(secretKey);
        return cipher.decrypt(encrypt);
    }

    /**
     * Uses one key pair as both recipient and opener: it seals a short text under a random content
     * key and prints the hex, then opens a fixed hex envelope with the private key and prints the
     * text.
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
