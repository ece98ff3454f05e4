/*
 * Encrypts short messages to a secp256r1 public key and decrypts them with the matching private
 * key. Each message gets a fresh key pair, which yields a shared point, and hashes of that point
 * mask the plaintext by XOR. The constructor fills the key fields, which encrypt and decrypt then
 * read. The output is a 6-byte prefix of algorithm id and recipient key fingerprint, then a
 * DER-shaped body that holds the ephemeral public point and the masked payload.
 */
package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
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

public class EccR1PkeyCipherV1 implements PkeyCipherBase {
    private static final X9ECParameters CURVE_PARAMS = CustomNamedCurves.getByName("secp256r1");
    /**
     * Domain parameters used to derive public points from private scalars and to validate the
     * point R during decryption.
     */
    private static final ECDomainParameters CURVE = new ECDomainParameters(CURVE_PARAMS.getCurve(), CURVE_PARAMS.getG(),
            CURVE_PARAMS.getN(), CURVE_PARAMS.getH());

    private static final int rLength = 68;
    private byte[] publicKey;
    private byte[] privateKey;


    /**
     * Only KEY_ECCR1_PKCS8 is accepted, and either key may be absent; with neither key present,
     * both isEncryptor and isDecryptor return false.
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
            // if pubkeyId is not empty, set pubkeyId as the pubkey;
            publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            // if prikeyId is not empty, set prikeyId as the prikey
            privateKey = ArrayUtils.clone(priKey);
            // if pubkeyId is empty, get pubkey by prikeyId and set it as pubkey;
            if (ArrayUtils.isEmpty(pubKey)) {
                // Only the private key was supplied, so the public point is computed from it,
                // which lets a keypair holding just a private key also encrypt.
                publicKey = getPubKeyByPrivkey(priKey);
            }
        }
    }

    /**
     * Multiplies the private scalar by the generator and returns the uncompressed encoding 0x04 ||
     * X || Y, which is 65 bytes on this curve; the key bytes are read as an unsigned big-endian
     * integer.
     */
    public byte[] getPubKeyByPrivkey(byte[] privateKey) {
        BigInteger priKeyIn = new BigInteger(1, privateKey);
        ECPoint point = CryptoUtils.publicPointFromPrivate(CURVE, priKeyIn);
        return Arrays.copyOfRange(point.getEncoded(false), 0, 65);
    }


    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_CIPHER_ECCR1_LOCAL_V1;
    }

    @Override
    public boolean isEncryptor() {
        return !ArrayUtils.isEmpty(publicKey) || !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public boolean isDecryptor() {
        return !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public byte[] encrypt(byte[] plaintext) {
        if (ArrayUtils.isEmpty(plaintext)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText is empty");
        }
        // The limit keeps the payload length within the single length byte written at body offset
        // 71.
        if (plaintext.length > 255) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "plainText size more than 255!");
        }
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        // The new pair's private scalar k is the ephemeral secret, and its public key k*G goes
        // into the body as R; the recipient later computes d*R, which equals k*Q, and so rebuilds
        // the same masks.
        Keypair keypair = new Pkcs8KeyOperator().generate(KeyTypeEnum.KEY_ECCR1_PKCS8);
        //compute kQ
        BigInteger k = new BigInteger(1, keypair.getPrivkeyId());
        // Skips the 0x04 prefix of the recipient key: bytes 1..32 are X and bytes 33..64 are Y.
        ECPoint q = new SecP256R1Curve().createPoint(
                ByteUtils.byteArrayToBigInteger(Arrays.copyOfRange(publicKey, 1, 33)),
                ByteUtils.byteArrayToBigInteger(Arrays.copyOfRange(publicKey, 33, 65)));
        ECPoint R = q.multiply(k).normalize();
        byte[] kQ = (R).getEncoded(false);
        if (kQ.length != 65 || kQ[0] != 0x04) {
            throw new MychainSdkException(ErrorCode.OTHERS, "kQ is not correct");
        }
        //encrypt
        int payloadLen = plaintext.length;
        // Body layout: 0..1 is the sequence header, 2..4 the bit-string header ending in a zero
        // pad byte, 5..69 the ephemeral public key, 70..71 the octet-string header, and 72 onward
        // the payload; 40 bytes of plaintext give a 112-byte body with 110 in byte 1.
        byte[] rawCiphertext = new byte[72 + payloadLen];
        rawCiphertext[0] = 48;  //DER_SEQUENCE
        rawCiphertext[1] = (byte) (70 + payloadLen); //3 bytes of R header + 65 bytes of R + 2 bytes of payload header + payload
        rawCiphertext[2] = 3; //DER_BIT_STRING
        rawCiphertext[3] = 66; //R length 66
        rawCiphertext[4] = 0; //R start, 00
        System.arraycopy(keypair.getPubkeyId(), 0, rawCiphertext, 5, keypair.getPubkeyId().length);
        rawCiphertext[70] = 0x04; //DER_OCTET_STRING
        rawCiphertext[71] = (byte) payloadLen;

        // Block i is masked with the first 32 bytes of hash(kQ || i), with the counter held in
        // message[65]; for 40 bytes, count is 1 and reminder is 8, so bytes 0..31 use counter 0
        // and bytes 32..39 use counter 1.
        int count = payloadLen >> 5;
        int reminder = payloadLen & 31;
        byte[] message = new byte[66];
        System.arraycopy(kQ, 0, message, 0, 65);
        for (int i = 0; i < count; i++) {
            message[65] = (byte) i;
            byte[] mask = HashFactory.getHash().hash(message);
            for (int j = 0; j < 32; j++) {
                rawCiphertext[72 + i * 32 + j] = (byte) (plaintext[i * 32 + j] ^ mask[j]);
            }
        }
        // When the length is a multiple of 32, reminder is 0, and this mask is computed but never
        // applied.
        message[65] = (byte) count;
        byte[] mask = HashFactory.getHash().hash(message);
        for (int i = 0; i < reminder; i++) {
            rawCiphertext[72 + count * 32 + i] = (byte) (plaintext[count * 32 + i] ^ mask[i]);
        }
        // The fingerprint covers the key-type bytes followed by the public key, and the full
        // output is 78 bytes plus the payload length.
        byte[] cipherText = new byte[6 + rawCiphertext.length];
        System.arraycopy(getAlgo().toBytes(), 0, cipherText, 0, 2);
        byte[] pubkeyWithAlgo = new byte[2 + publicKey.length];
        System.arraycopy(KeyTypeEnum.KEY_ECCR1_PKCS8.toBytes(), 0, pubkeyWithAlgo, 0, 2);
        System.arraycopy(publicKey, 0, pubkeyWithAlgo, 2, publicKey.length);
        System.arraycopy(CryptoUtils.getPubkeyFp(pubkeyWithAlgo), 0, cipherText, 2, 4);
        System.arraycopy(rawCiphertext, 0, cipherText, 6, rawCiphertext.length);
        return cipherText;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "no private key");
        }
        if (ArrayUtils.isEmpty(ciphertext)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "cipher text is null");
        }
        // 78 bytes is the 6-byte prefix plus the fixed body header, the least input that still
        // holds the length byte at offset 77.
        if (ciphertext.length < 72 + 6) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "cipher text is too short");
        }
        byte[] R = new byte[65];
        // R starts at body offset 5, which is offset 11 after the prefix; the prefix bytes
        // themselves are not inspected.
        System.arraycopy(ciphertext, 5 + 6, R, 0, 65);
        if (R[0] != 0x04) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid point R in cipher text");
        }
        //calc kQ
        ECPoint q;
        try {
            q = CURVE.getCurve().validatePoint(
                    new BigInteger(1, Arrays.copyOfRange(R, 1, 33)),
                    new BigInteger(1, Arrays.copyOfRange(R, 33, 65)));
        } catch (IllegalArgumentException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid point R in cipher text");
        }
        ECPoint KQ = q
                .multiply(new BigInteger(1, privateKey)).normalize();
        byte[] kQ = KQ.getEncoded(false);
        if (kQ.length != 65) {
            throw new MychainSdkException(ErrorCode.OTHERS, "kQ is not correct");
        }
        //decrypt
        int plainTextLength = ciphertext[72 + 5] & 0xff;
        if (ciphertext.length < 72 + 6 + plainTextLength) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "cipher text is too short");
        }
        byte[] plainText = new byte[plainTextLength];
        int count = plainTextLength >> 5;
        int reminder = plainTextLength & 31;
        byte[] message = new byte[66];
        System.arraycopy(kQ, 0, message, 0, 65);
        for (int i = 0; i < count; i++) {
            message[65] = (byte) i;
            byte[] mask = HashFactory.getHash().hash(message);
            for (int j = 0; j < 32; j++) {
                plainText[i * 32 + j] = (byte) (ciphertext[72 + 6 + i * 32 + j] ^ mask[j]);
            }
        }
        message[65] = (byte) count;
        byte[] mask = HashFactory.getHash().hash(message);
        for (int i = 0; i < reminder; i++) {
            plainText[count * 32 + i] = (byte) (ciphertext[72 + 6 + count * 32 + i] ^ mask[i]);
        }

        return plainText;
    }
}
