/*
 * Encrypts short messages to a secp256r1 public key with a one-time key agreement, and decrypts
 * them with the matching private key. The constructor copies the keypair bytes and derives the
 * uncompressed public key when only a private key is given; encrypt needs either key, decrypt
 * needs the private key. Encrypt multiplies the recipient point by a fresh ephemeral scalar and
 * hashes the 65-byte shared point with a block counter to get 32-byte masks. It XORs the masks
 * over the plaintext and frames the result with an algorithm id, a 4-byte public key fingerprint
 * and the ephemeral public key. Decrypt checks the fingerprint, reaches the same shared point as
 * private scalar times ephemeral point, and XORs with the same masks.
 */
package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Curve;

/**
 * EccR1(secp256r1)非对称加密实现
 */
public class EccR1PkeyCipherV1 implements PkeyCipherBase {

    private static final X9ECParameters CURVE_PARAMS = CustomNamedCurves.getByName("secp256r1");

    /**
     * Built once and shared by all instances; only getPubKeyByPrivkey uses it, to multiply the
     * base point.
     */
    private static final ECDomainParameters CURVE = new ECDomainParameters(
            CURVE_PARAMS.getCurve(), CURVE_PARAMS.getG(), CURVE_PARAMS.getN(),
            CURVE_PARAMS.getH());
    private static final int rLength = 68;

    private byte[] publicKey;
    private byte[] privateKey;

    /**
     * Hashes both the 4-byte fingerprint and the XOR masks, so the encrypting and decrypting
     * instances must hold the same value, set through the setter before use.
     */
    private HashTypeEnum hashTypeEnum = HashFactory.getHash().getHashType();

    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    /**
     * 构造函数
     * 
     * @param keypair keypair实例
     */
    public EccR1PkeyCipherV1(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_ECCR1_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }

        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            this.publicKey = ArrayUtils.clone(pubKey);
        }
        // With only a private key, the public key is derived so that encrypt and the fingerprint
        // check in decrypt still have one; a supplied public key is kept and not compared with the
        // private key.
        if (!ArrayUtils.isEmpty(priKey)) {
            this.privateKey = ArrayUtils.clone(priKey);
            if (ArrayUtils.isEmpty(pubKey)) {
                this.publicKey = this.getPubKeyByPrivkey(priKey);
            }
        }
    }

    /**
     * 由私钥计算公钥
     * 
     * @param privateKey 私钥
     * @return 非压缩格式的公钥
     */
    public final byte[] getPubKeyByPrivkey(byte[] privateKey) {
        // Read as an unsigned big-endian scalar, so a leading byte of 0x80 or more does not make
        // it negative.
        BigInteger priKeyIn = new BigInteger(1, privateKey);
        ECPoint point = CryptoUtils.publicPointFromPrivate(CURVE, priKeyIn);
        // Uncompressed form is 0x04 followed by the 32-byte X and Y, 65 bytes in all, the layout
        // encrypt slices at offsets 1 and 33.
        return Arrays.copyOfRange(point.getEncoded(false), 0, 65);
    }

    /**
     * 获取算法标识
     * 
     * @return 算法标识
     */
    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_CIPHER_ECCR1_LOCAL_V1;
    }

    /**
     * 判断是否拥有加密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isEncryptor() {
        return !ArrayUtils.isEmpty(this.publicKey) || !ArrayUtils.isEmpty(this.privateKey);
    }

    /**
     * 判断是否拥有解密能力
     * 
     * @return true and false
     */
    @Override
    public boolean isDecryptor() {
        return !ArrayUtils.isEmpty(this.privateKey);
    }

    /**
     * 加密数据
     * 
     * @param plaintext 明文
     * @return 密文数据
     */
    @Override
    public byte[] encrypt(byte[] plaintext) {
        if (ArrayUtils.isEmpty(plaintext)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText is empty");
        }
        // The length must fit the single byte written at index 71 of the raw ciphertext.
        if (plaintext.length > 0xff) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "plainText size more than 255!");
        }

        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }

        // 临时密钥对
        Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCR1_PKCS8);

        // A fresh ephemeral keypair per call makes the shared point, and so every mask, differ
        // between encryptions of the same plaintext.
        BigInteger k = new BigInteger(1, keypair.getPrivkeyId());

        // X is taken from bytes 1–32 and Y from bytes 33–64 of the uncompressed public key; the
        // leading format byte is skipped, not checked.
        ECPoint q = new SecP256R1Curve().createPoint(
                ByteUtils.byteArrayToBigInteger(Arrays.copyOfRange(publicKey, 1, 33)),
                ByteUtils.byteArrayToBigInteger(Arrays.copyOfRange(publicKey, 33, 65)));

        ECPoint r = q.multiply(k).normalize();
        byte[] kQ = r.getEncoded(false);
        // A normalized finite point encodes to 65 bytes beginning with 0x04; any other encoding,
        // such as the point at infinity, is refused before it seeds the masks.
        if (kQ.length != 65 || kQ[0] != 0x04) {
            throw new MychainSdkException(ErrorCode.OTHERS, "kQ is not correct");
        }

        int payloadLen = plaintext.length;
        // Raw layout: bytes 0–4 header, 5–69 the 65-byte ephemeral public key, 70 a fixed 0x04, 71
        // the payload length, then the masked payload; a 40-byte plaintext gives 112 bytes with
        // 110 in byte 1.
        int rawCipherTextLength = 72 + payloadLen;
        byte[] rawCipherText = new byte[rawCipherTextLength];
        // cipher package header
        rawCipherText[0] = 0x30;
        rawCipherText[1] = (byte) (rawCipherTextLength - 2);
        rawCipherText[2] = 0x03;
        rawCipherText[3] = 0x42;
        rawCipherText[4] = 0x00;
        System.arraycopy(keypair.getPubkeyId(), 0, rawCipherText, 5, keypair.getPubkeyId().length);
        rawCipherText[70] = 0x04;
        // Lengths 128 to 255 are stored as negative bytes; decrypt recovers them with & 0xff.
        rawCipherText[71] = (byte) payloadLen;

        // For 40 bytes, count is 1 and reminder is 8: block 0 uses hash(kQ || 0) and the last 8
        // bytes use hash(kQ || 1).
        int count = payloadLen >> 5;
        int reminder = payloadLen & 0x1f;
        // Only the counter byte at index 65 changes between blocks; each mask is read up to index
        // 31, so the hash must give at least 32 bytes.
        byte[] message = new byte[66];
        System.arraycopy(kQ, 0, message, 0, 65);
        for (int i = 0; i < count; i++) {
            message[65] = (byte) i;
            byte[] mask = HashFactory.getHash(hashTypeEnum).hash(message);
            for (int j = 0; j < 32; j++) {
                rawCipherText[72 + i * 32 + j] = (byte) (plaintext[i * 32 + j] ^ mask[j]);
            }
        }

        // When the length is a multiple of 32, reminder is 0 and this tail mask is computed but
        // not applied.
        message[65] = (byte) count;
        byte[] mask = HashFactory.getHash(hashTypeEnum).hash(message);
        for (int i = 0; i < reminder; i++) {
            rawCipherText[72 + count * 32 + i] = (byte) (plaintext[count * 32 + i] ^ mask[i]);
        }

        // The 6-byte prefix shifts the raw part, putting the ephemeral key at 11, the length at 77
        // and the payload at 78, the offsets decrypt reads.
        byte[] cipherText = new byte[6 + rawCipherText.length];
        System.arraycopy(getAlgo().toBytes(), 0, cipherText, 0, 2);
        byte[] pubkeyWithAlgo = new byte[2 + publicKey.length];
        System.arraycopy(KeyTypeEnum.KEY_ECCR1_PKCS8.toBytes(), 0, pubkeyWithAlgo, 0, 2);
        System.arraycopy(publicKey, 0, pubkeyWithAlgo, 2, publicKey.length);
        System.arraycopy(CryptoUtils.getPubkeyFp(pubkeyWithAlgo, hashTypeEnum), 0, cipherText, 2,
                4);
        System.arraycopy(rawCipherText, 0, cipherText, 6, rawCipherText.length);

        return cipherText;
    }

    /**
     * 解密
     * 
     * @param ciphertext 密文
     * @return 明文
     */
    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "no private key");
        }

        if (ArrayUtils.isEmpty(ciphertext)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "cipher text is null");
        }
        // 78 is the 6-byte prefix plus the 72-byte raw header, the size of a ciphertext with an
        // empty payload.
        if (ciphertext.length < 78) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "cipher text length is too short");
        }
        // a key sealed for another public key must fail here, so an envelope tries its next slot
        byte[] pubkeyWithAlgo = new byte[2 + publicKey.length];
        System.arraycopy(KeyTypeEnum.KEY_ECCR1_PKCS8.toBytes(), 0, pubkeyWithAlgo, 0, 2);
        System.arraycopy(publicKey, 0, pubkeyWithAlgo, 2, publicKey.length);
        if (!Arrays.equals(Arrays.copyOfRange(ciphertext, 2, 6), CryptoUtils.getPubkeyFp(pubkeyWithAlgo, hashTypeEnum))) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "public key fingerprint not matched");
        }
        byte[] R = new byte[65];

        System.arraycopy(ciphertext, 11, R, 0, 65);
        ECPoint q;
        // createPoint can throw for coordinates that are not field elements; this is reported as
        // the same error as an off-curve point.
        try {
            q = new SecP256R1Curve().createPoint(
                    new BigInteger(1, Arrays.copyOfRange(R, 1, 33)),
                    new BigInteger(1, Arrays.copyOfRange(R, 33, 65)));
        } catch (RuntimeException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "invalid ephemeral public key");
        }
        // Wrong format byte, infinity and off-curve points are refused before the private scalar
        // is applied.
        if (R[0] != 0x04 || q.isInfinity() || !q.isValid()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "invalid ephemeral public key");
        }

        // Equals kQ from encrypt, since both are the ephemeral scalar times the private scalar
        // times G, so the masks repeat and XOR restores the plaintext.
        byte[] kQ = q.multiply(new BigInteger(1, privateKey)).normalize().getEncoded(false);

        if (kQ.length != 65) {
            throw new MychainSdkException(ErrorCode.OTHERS, "kQ is not correct");
        }
        // Declared length is read as unsigned, 0 to 255; bytes past 78 + length are ignored, and
        // header bytes 6–10 and 76 are not examined.
        int plainTextLength = ciphertext[77] & 0xff;
        if (ciphertext.length < 78 + plainTextLength) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "cipher text length is too short");
        }
        byte[] plainText = new byte[plainTextLength];
        int count = plainTextLength >> 5;
        int reminder = plainTextLength & 0x1f;
        byte[] message = new byte[66];
        System.arraycopy(kQ, 0, message, 0, 65);
        for (int i = 0; i < count; i++) {
            message[65] = (byte) i;
            byte[] mask = HashFactory.getHash(hashTypeEnum).hash(message);
            for (int j = 0; j < 32; j++) {
                plainText[i * 32 + j] = (byte) (ciphertext[78 + i * 32 + j] ^ mask[j]);
            }
        }
        message[65] = (byte) count;
        byte[] mask = HashFactory.getHash(hashTypeEnum).hash(message);
        for (int i = 0; i < reminder; i++) {
            plainText[count * 32 + i] = (byte) (ciphertext[78 + count * 32
                    + i] ^ mask[i]);
        }
        return plainText;
    }
}
