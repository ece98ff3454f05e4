/*
 * Seals and opens a digital envelope for exactly one SM2 recipient in a compact layout. A 16-byte
 * session key, either supplied or random, is wrapped with the recipient's SM2 public key. The same
 * key also derives an SM3-HMAC key, and the resulting tag is prepended to the plaintext before
 * SM4-CBC encryption. The setters accept only local SM2 ciphers or SM2 PKCS8 keypairs and hold
 * them as PkeyCipherBase objects. envelopeSeal needs the public side; envelopeOpen uses either a
 * caller's session key or the stored private key, rebuilds the algorithm headers that sealing
 * strips, and hands off to valid to decrypt and check the tag.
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

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SGX环境下的SM2 envelope
 *
 */
public class SM2EnvelopSGX implements EnvelopeBase {

    /**
     * Recipient ciphers, replaced as a whole by either setter; envelopeSeal requires exactly one
     * entry.
     */
    private List<PkeyCipherBase> pubkeyList;

    /**
     * Cipher used by envelopeOpen to unwrap the session key when the caller passes none.
     */
    private PkeyCipherBase privkey;

    /**
     * Hash type given to SM2PkeyCipherV1 for keys built from a Keypair; the HMAC in this class
     * always uses SM3 regardless of it.
     */
    private HashTypeEnum hashTypeEnum;

    public SM2EnvelopSGX() {
        // Falls back to the hash type HashFactory currently reports.
        this(HashFactory.getHashTypeEnum());
    }

    public SM2EnvelopSGX(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.ENVELOPE_SM2_LOCAL_SGX;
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
        if (pkeyCipherList == null || pkeyCipherList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        // The old list is dropped before any entry is checked; each entry must be a local SM2
        // cipher that can encrypt, and it is kept by reference.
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

    @Override
    public void setPubkeyList(List<Keypair> pubkeyList) {
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public keys should not empty");
        }
        this.pubkeyList = new ArrayList<>();
        for (Keypair keypair : pubkeyList) {
            if (keypair.getType() != KeyTypeEnum.KEY_SM2_PKCS8) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair type!");
            }
            if (!keypair.isPubkey()) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
            }
            // Each keypair is wrapped in an SM2 cipher built with the configured hash type.
            PkeyCipherBase pkeyCipher = new SM2PkeyCipherV1(keypair
                    , hashTypeEnum
            );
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
     * Output is a count byte (low 2 bits), a marker byte 32, the SM2-wrapped session key of the
     * one public key with its 6-byte header dropped, then the SM4 ciphertext with its 2-byte algorithm
     * id dropped.
     */
    @Override
    public byte[] envelopeSeal(byte[] plaintext, byte[] secretKey) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public keys");
        }
        // Only one wrapped key fits this layout, since envelopeOpen rejects any key count other
        // than 1.
        if (pubkeyList.size() != 1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "more than one public keys");
        }
        byte [] userkey = new byte[16];

        // A supplied key is copied into a 16-byte buffer: a shorter one is zero-padded on the
        // right, and a longer one makes System.arraycopy throw ArrayIndexOutOfBoundsException.
        if (secretKey != null) { //用户传递了自定义密钥，则使用该密钥
            System.arraycopy(secretKey, 0, userkey, 0, secretKey.length);
        } else {
            new SecureRandom().nextBytes(userkey);
        }

        final SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(userkey);
        // The HMAC key is the first 16 bytes of SM3(userkey), so valid can rebuild it from the
        // session key alone.
        byte[] hmacKey = HashFactory.getHash(HashTypeEnum.SM3).hash(userkey);
        byte[] realHmacKey= new byte[16];

        System.arraycopy(hmacKey,0,realHmacKey,0,16);
        KeyParameter keyParameter=new KeyParameter(realHmacKey);

        SM3Digest digest = new SM3Digest();
        HMac mac = new HMac(digest);
        mac.init(keyParameter);
        mac.update(plaintext, 0, plaintext.length);
        // HMAC-SM3 yields a 32-byte tag, which is why 32 is hard-coded in this layout and in
        // valid.
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);

        // The buffer holds the tag followed by the plaintext; for example, 10 plaintext bytes give
        // 42 bytes to encrypt.
        byte[] hmacWithTx = new byte[32 + plaintext.length];

        System.arraycopy(result,0,hmacWithTx,0,32);
        System.arraycopy(plaintext,0,hmacWithTx,32,plaintext.length);
        final byte[] ciphertextSm4 = sm4CbcPkeyCipherV1.encrypt(hmacWithTx);


        final int publicKeyNr = pubkeyList.size();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The key count is 1 here, the only value envelopeOpen accepts.
        byteArrayOutputStream.write((byte) (publicKeyNr & 0x03));
        // Marker byte that envelopeOpen checks at position 1 before parsing anything else.
        byteArrayOutputStream.write(32); //sm2 关键字

        for (PkeyCipherBase publicKey : pubkeyList) {
            final byte[] encryptedSkey = publicKey.encrypt(userkey);
            // envelopeOpen rebuilds the 6 dropped bytes as the 2-byte SM2 algorithm id followed by
            // four zero bytes.
            byteArrayOutputStream.write(encryptedSkey, 6, encryptedSkey.length - 6); //去掉算法标志位
        }


        // envelopeOpen prepends the CIPHER_SM4_CBC_LOCAL_V1 id again before decrypting.
        byteArrayOutputStream.write(ciphertextSm4, 2, ciphertextSm4.length - 2); //去掉算法标识字

        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public byte[] envelopeOpen(byte[] ciphertext, byte[] secretKey) {

        // Only the low two bits of byte 0 carry the key count, and 1 is the only accepted value.
        final int len = ciphertext[0] & 0x03;
        if (len != 1) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid ciphertext public key length");
        }

        if (ciphertext[1] != 32) { //sm2 关键字
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid ciphertext");
        }

        int offset = 2;

        List<byte[]> encryptedSkeyList = new ArrayList<>();
        for (int i = 0; i < len; i++) {

            // Byte offset+1 gives the length of what follows the wrapped key's first two bytes, so
            // 2 + ecclen bytes are stored; e.g. ecclen 96 means 98 stored bytes, a 104-byte
            // rebuilt buffer, and SM4 data starting at offset 100.
            final int ecclen = (ciphertext[offset + 1] & 0xff);
            byte[] encryptedSkey = new byte[8 + ecclen];
            // Restores the header stripped by envelopeSeal: the algorithm id goes in bytes 0-1,
            // and bytes 2-5 stay zero from array initialisation.
            System.arraycopy(AlgoIdEnum.PKEY_CIPHER_SM2_LOCAL_V1.toBytes(), 0, encryptedSkey, 0, 2);

            System.arraycopy(ciphertext, offset, encryptedSkey, 6, 2 + ecclen);
            encryptedSkeyList.add(encryptedSkey);
            offset += 2 + ecclen;
        }

        // Everything after the wrapped key is SM4 ciphertext, given back its 2-byte algorithm id
        // so SM4CbcPkeyCipherV1 can decrypt it.
        byte[] encrypted = new byte[ciphertext.length - offset];
        System.arraycopy(ciphertext, offset, encrypted, 0, ciphertext.length - offset);
        byte[] sm4ciphetext = new byte[encrypted.length + 2];

        System.arraycopy(AlgoIdEnum.CIPHER_SM4_CBC_LOCAL_V1.toBytes(), 0, sm4ciphetext, 0, 2);
        System.arraycopy(encrypted, 0, sm4ciphetext, 2, encrypted.length);


        // A caller's session key bypasses the private key entirely and is padded to 16 bytes the
        // same way as in envelopeSeal.
        if (secretKey != null) { //解密方传递了自定义密钥，则使用该密钥
            byte[] userkey = new byte[16];
            if (secretKey != null) {
                System.arraycopy(secretKey, 0, userkey, 0, secretKey.length);
            }
            return valid(userkey, sm4ciphetext);
        } else { //解密方未传递自定义密钥，尝试使用自己的私钥解密
            byte[] decryptedUserKey = null;
            // With the count fixed at 1, this loop unwraps a single session key using privkey.
            for (byte[] encryptedSkey : encryptedSkeyList) {
                decryptedUserKey = privkey.decrypt(encryptedSkey);
            }
            return valid(decryptedUserKey, sm4ciphetext);
        }
    }

    /**
     * Decrypts with the session key, splits off the leading 32-byte tag, and recomputes HMAC-SM3
     * over the rest using the same SM3-derived key as envelopeSeal. The data is returned only if
     * all 32 tag bytes match.
     */
    private byte[] valid(byte[] userkey, byte[] sm4ciphetext){
        final SM4CbcPkeyCipherV1 sm4CbcPkeyCipherV1 = new SM4CbcPkeyCipherV1(userkey);

        final byte[] hmacWithTx = sm4CbcPkeyCipherV1.decrypt(sm4ciphetext);

        byte[] txData = new byte[hmacWithTx.length - 32];
        System.arraycopy(hmacWithTx,32,txData,0,txData.length);

        byte[] hmacKey = HashFactory.getHash(HashTypeEnum.SM3).hash(userkey);
        byte[] realHmacKey= new byte[16];

        System.arraycopy(hmacKey,0,realHmacKey,0,16);
        KeyParameter keyParameter=new KeyParameter(realHmacKey);

        SM3Digest digest = new SM3Digest();
        HMac mac = new HMac(digest);
        mac.init(keyParameter);
        mac.update(txData, 0, txData.length);
        byte[] result = new byte[mac.getMacSize()];
        mac.doFinal(result, 0);

        // Any differing byte throws SDK_INVALID_PARAMETER instead of returning data.
        for (int i = 0; i < 32; i++) {
            if (result[i] != hmacWithTx[i]) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "mac not matched");
            }
        }

        return txData;

    }
}
