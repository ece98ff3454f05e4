package com.alipay.mychain.sdk.crypto.pkeycipher;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * secp256k1 key agreement used by the K1 envelopes.
 *
 * <p>encrypt(k) takes an ephemeral 32-byte private scalar k and returns k*Q for the public key Q
 * of this instance: algoId(2) | pubkey fingerprint(4) | X(32) | Y(32), 70 bytes.
 * decrypt(k*Q) with the private key q returns q^-1*(k*Q) = k*G, the ephemeral public key, encoded
 * as Keypair.getPubkeyEncoded() encodes a K1 public key (key type | X | Y), so both sides of an
 * envelope derive the same secret from it. A ciphertext whose fingerprint is not this key's is
 * refused.
 */
public class EccK1KDFV1 implements PkeyCipherBase {

    private static final X9ECParameters CURVE_PARAMS = CustomNamedCurves.getByName("secp256k1");

    private static final ECDomainParameters CURVE = new ECDomainParameters(CURVE_PARAMS.getCurve(),
            CURVE_PARAMS.getG(), CURVE_PARAMS.getN(), CURVE_PARAMS.getH());

    private static final int COORD_LEN = 32;

    /**
     * 2 + 4 + 32 + 32 = 70 bytes.
     */
    private static final int CIPHER_LEN = 2 + 4 + 2 * COORD_LEN;

    /**
     * X|Y, 64 bytes
     */
    private byte[] publicKey;

    /**
     * 32-byte scalar
     */
    private byte[] privateKey;

    private HashTypeEnum hashTypeEnum;

    public EccK1KDFV1(Keypair keypair) {
        // The hash type is fixed at construction. Both sides must use the same one, or the
        // fingerprints differ and decrypt refuses the ciphertext.
        this(keypair, HashFactory.getHashTypeEnum());
    }

    public EccK1KDFV1(Keypair keypair, HashTypeEnum hashTypeEnum) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }
        this.hashTypeEnum = hashTypeEnum;

        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            this.publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            this.privateKey = ArrayUtils.clone(priKey);
            if (ArrayUtils.isEmpty(pubKey)) {
                // A public key derived from the private key drops the 0x04, matching the 64-byte
                // K1 form of Keypair.
                byte[] encoded = CryptoUtils.publicPointFromPrivate(CURVE, new BigInteger(1, priKey)).getEncoded(false);
                this.publicKey = Arrays.copyOfRange(encoded, 1, encoded.length);
            }
        }
    }

    /**
     * @return the 32-byte private key, or null
     */
    public byte[] getPrivateKey() {
        return ArrayUtils.clone(privateKey);
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_KDF_ECCK1_LOCAL_V1;
    }

    @Override
    public boolean isEncryptor() {
        return !ArrayUtils.isEmpty(publicKey);
    }

    @Override
    public boolean isDecryptor() {
        return !ArrayUtils.isEmpty(privateKey);
    }

    /**
     * @param plaintext a 32-byte private scalar k
     * @return algoId | fingerprint | X | Y of k*Q
     */
    @Override
    public byte[] encrypt(byte[] plaintext) {
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        // The plaintext is read as an unsigned big-endian scalar, and its length is not checked
        // here. toPoint checks that Q is on the curve before the multiply.
        ECPoint kQ = toPoint(publicKey).multiply(new BigInteger(1, plaintext)).normalize();

        byte[] output = new byte[CIPHER_LEN];
        System.arraycopy(getAlgo().toBytes(), 0, output, 0, 2);
        // The fingerprint is taken over the type-prefixed key, the same bytes as
        // Keypair.getPubkeyEncoded() for K1.
        System.arraycopy(fingerprint(), 0, output, 2, 4);
        System.arraycopy(coordinates(kQ), 0, output, 6, 2 * COORD_LEN);
        return output;
    }

    /**
     * @param ciphertext algoId | fingerprint | X | Y of k*Q, sealed for this key
     * @return the key type followed by X | Y of k*G
     */
    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // Only exactly 70 bytes are accepted; a null or empty input reports size 0.
        if (ArrayUtils.isEmpty(ciphertext) || ciphertext.length != CIPHER_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need cipher text size 70 but " + (ArrayUtils.isEmpty(ciphertext) ? 0 : ciphertext.length));
        }
        if (AlgoIdEnum.valueOf(ciphertext) != getAlgo()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");
        }
        // A fingerprint mismatch is refused before any point arithmetic.
        if (!Arrays.equals(Arrays.copyOfRange(ciphertext, 2, 6), fingerprint())) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "sealed for another public key");
        }
        // Points that are off the curve or at infinity are rejected before they are multiplied by
        // the private scalar.
        ECPoint kQ = toPoint(Arrays.copyOfRange(ciphertext, 6, CIPHER_LEN));
        // kQ = k*q*G, so multiplying by q^-1 mod n gives k*G. modInverse throws
        // ArithmeticException for a scalar with no inverse mod n.
        BigInteger qInverse = new BigInteger(1, privateKey).modInverse(CURVE.getN());
        ECPoint kG = kQ.multiply(qInverse).normalize();
        // The 66-byte result is the key type, X and Y, identical to a K1
        // Keypair.getPubkeyEncoded().
        return ArrayUtils.addAll(KeyTypeEnum.KEY_ECCK1_PKCS8.toBytes(), coordinates(kG));
    }

    private byte[] fingerprint() {
        return CryptoUtils.getPubkeyFp(ArrayUtils.addAll(KeyTypeEnum.KEY_ECCK1_PKCS8.toBytes(), publicKey),
                hashTypeEnum);
    }

    private static ECPoint toPoint(byte[] xy) {
        ECPoint point;
        try {
            // Reads exactly 64 bytes as X|Y. createPoint failures for out-of-range coordinates
            // become the same "invalid point" error.
            point = CURVE.getCurve().createPoint(new BigInteger(1, Arrays.copyOfRange(xy, 0, COORD_LEN)),
                    new BigInteger(1, Arrays.copyOfRange(xy, COORD_LEN, 2 * COORD_LEN)));
        } catch (RuntimeException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid point");
        }
        if (point.isInfinity() || !point.isValid()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid point");
        }
        return point;
    }

    private static byte[] coordinates(ECPoint point) {
        // Both coordinates are left-padded to 32 bytes, so the output is always 64 bytes.
        return ArrayUtils.addAll(BigIntegers.asUnsignedByteArray(COORD_LEN, point.getAffineXCoord().toBigInteger()),
                BigIntegers.asUnsignedByteArray(COORD_LEN, point.getAffineYCoord().toBigInteger()));
    }
}
