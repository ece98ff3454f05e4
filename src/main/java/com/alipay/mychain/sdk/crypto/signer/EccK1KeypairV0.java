/*
 * Signs 32-byte hashes with secp256k1 ECDSA and recovers the signer's public key from a signature.
 * sign normalises s to the low half of the order and then finds the recovery id by running
 * recoverFromSignature for each candidate id until the result equals this instance's public key;
 * recover runs the same routine with the id stored in the signature's last byte. Both depend on
 * public keys being held as X|Y, which the constructor and recoverFromSignature produce by
 * dropping the 0x04 prefix. verify ignores the recovery id and checks r and s against the stored
 * key.
 */
package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.math.BigInteger;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9IntegerConverter;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.crypto.signers.HMacDSAKCalculator;
import org.bouncycastle.math.ec.ECAlgorithms;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * secp256k1 ECDSA signer with recoverable signatures.
 *
 * <p>A signature is 65 bytes, r(32) | s(32) | v(1), with no algorithm header; s is kept in the
 * lower half of the curve order and v is the recovery id 0..3. Public
 * keys are 64 bytes, X|Y. Built without a key it can only recover.
 */
public class EccK1KeypairV0 implements SignerBase {

    private static final X9ECParameters CURVE_PARAMS = CustomNamedCurves.getByName("secp256k1");

    private static final ECDomainParameters CURVE = new ECDomainParameters(CURVE_PARAMS.getCurve(),
            CURVE_PARAMS.getG(), CURVE_PARAMS.getN(), CURVE_PARAMS.getH());

    /**
     * (r, s) and (r, n-s) verify alike; keeping s at or below n>>1 makes the signature for a given
     * key and hash unique.
     */
    private static final BigInteger HALF_CURVE_ORDER = CURVE_PARAMS.getN().shiftRight(1);

    private static final int COORD_LEN = 32;

    /**
     * r(32) + s(32) + recovery id(1).
     */
    private static final int SIGNATURE_LEN = 65;

    private static final int HASH_LEN = 32;

    /**
     * 32-byte scalar
     */
    private byte[] privateKey;

    /**
     * X|Y, 64 bytes
     */
    private byte[] publicKey;

    /**
     * A signer without keys, for recover.
     */
    public EccK1KeypairV0() {
    }

    public EccK1KeypairV0(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_ECCK1_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }
        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            // Raw 32-byte keys reach here unchanged, but a prefixed private key can have any
            // length, so the size is checked before use.
            if (priKey.length != COORD_LEN) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                        "need private key size 32 but " + priKey.length);
            }
            privateKey = ArrayUtils.clone(priKey);
            if (ArrayUtils.isEmpty(pubKey)) {
                byte[] encoded = CryptoUtils.publicPointFromPrivate(CURVE, new BigInteger(1, priKey)).getEncoded(false);
                // Drops the 0x04 prefix so the derived key has the X|Y form that sign compares
                // against recovered keys.
                publicKey = Arrays.copyOfRange(encoded, 1, encoded.length);
            }
        }
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.SIGNER_ECCK1_LOCAL_V0;
    }

    @Override
    public boolean isSigner() {
        return !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public boolean isVerifier() {
        // An instance built only from a private key is also a verifier, because the constructor
        // derives its public key.
        return !ArrayUtils.isEmpty(publicKey);
    }

    /**
     * @param message 32-byte hash
     * @return r | s | v, 65 bytes
     */
    @Override
    public byte[] sign(byte[] message) {
        // The input is used as the hash itself and not hashed again, so callers must pass a
        // 32-byte digest.
        if (ArrayUtils.isEmpty(message) || message.length != HASH_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need hash size 32 but " + (ArrayUtils.isEmpty(message) ? 0 : message.length));
        }
        if (!isSigner()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // deterministic k (RFC 6979)
        ECDSASigner signer = new ECDSASigner(new HMacDSAKCalculator(new SHA256Digest()));
        // With the deterministic k, the same key and hash always give the same r and s.
        signer.init(true, new ECPrivateKeyParameters(new BigInteger(1, privateKey), CURVE));
        BigInteger[] components = signer.generateSignature(message);
        BigInteger r = components[0];
        BigInteger s = components[1];
        if (s.compareTo(HALF_CURVE_ORDER) > 0) {
            // The flip happens before the recovery id search, so the id found matches the s that
            // is returned; flipping s changes which candidate reproduces the key.
            s = CURVE.getN().subtract(s);
        }

        int recId = -1;
        // Candidates 0..3 are tried in order and the first whose recovered key equals publicKey
        // wins; a publicKey that does not belong to privateKey matches none and ends in the
        // exception below.
        for (int i = 0; i < 4; i++) {
            byte[] candidate = recoverFromSignature(i, r, s, message);
            if (candidate != null && Arrays.equals(candidate, publicKey)) {
                recId = i;
                break;
            }
        }
        if (recId < 0) {
            throw new MychainSdkException(ErrorCode.OTHERS, "cannot compute the recovery id");
        }

        byte[] sig = new byte[SIGNATURE_LEN];
        System.arraycopy(BigIntegers.asUnsignedByteArray(COORD_LEN, r), 0, sig, 0, COORD_LEN);
        System.arraycopy(BigIntegers.asUnsignedByteArray(COORD_LEN, s), 0, sig, COORD_LEN, COORD_LEN);
        // The id is stored as 0..3 with no added offset.
        sig[2 * COORD_LEN] = (byte) recId;
        return sig;
    }

    /**
     * Checks r and s of a 65-byte signature against the public key.
     */
    @Override
    public boolean verify(byte[] signature, byte[] message) {
        if (!isVerifier()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        if (ArrayUtils.isEmpty(signature) || signature.length != SIGNATURE_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need signature size 65 but " + (ArrayUtils.isEmpty(signature) ? 0 : signature.length));
        }
        if (ArrayUtils.isEmpty(message) || message.length != HASH_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need hash size 32 but " + (ArrayUtils.isEmpty(message) ? 0 : message.length));
        }
        // Only the first 64 bytes are used; the recovery id byte is ignored.
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, COORD_LEN));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, COORD_LEN, 2 * COORD_LEN));
        ECPoint q = CURVE.getCurve().createPoint(new BigInteger(1, Arrays.copyOfRange(publicKey, 0, COORD_LEN)),
                new BigInteger(1, Arrays.copyOfRange(publicKey, COORD_LEN, 2 * COORD_LEN)));
        ECDSASigner verifier = new ECDSASigner();
        verifier.init(false, new ECPublicKeyParameters(q, CURVE));
        // Returns false rather than throwing when r or s is outside 1..n-1 or does not match.
        return verifier.verifySignature(message, r, s);
    }

    /**
     * Recovers the signer's public key.
     *
     * @param signature r | s | v, 65 bytes
     * @param message   32-byte hash
     * @return the public key X|Y (64 bytes), or null if none can be recovered
     */
    @Override
    public byte[] recover(byte[] signature, byte[] message) {
        if (ArrayUtils.isEmpty(signature) || signature.length != SIGNATURE_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need signature size 65 but " + (ArrayUtils.isEmpty(signature) ? 0 : signature.length));
        }
        if (ArrayUtils.isEmpty(message) || message.length != HASH_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need hash size 32 but " + (ArrayUtils.isEmpty(message) ? 0 : message.length));
        }
        // The mask keeps the byte unsigned, so a stored 0x1B reads as 27, fails the check below
        // and gives null instead of an exception.
        int recId = signature[2 * COORD_LEN] & 0xFF;
        if (recId > 3) {
            return null;
        }
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, COORD_LEN));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, COORD_LEN, 2 * COORD_LEN));
        // Needs no key, so this works on an instance built with the no-argument constructor.
        return recoverFromSignature(recId, r, s, message);
    }

    /**
     * SEC 1 v2, 4.1.6 public key recovery.
     */
    private static byte[] recoverFromSignature(int recId, BigInteger r, BigInteger s, byte[] message) {
        BigInteger n = CURVE.getN();
        // Both r and s must lie in 1..n-1; anything else yields no key.
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return null;
        }
        // recId 0 or 1 takes R's x as r, 2 or 3 as r+n; for example recId 3 uses x = r+n with odd
        // y.
        BigInteger x = r.add(n.multiply(BigInteger.valueOf(recId / 2)));
        // n is just below the field prime p, so r+n fits only for very small r and ids 2 and 3
        // rarely succeed.
        if (x.compareTo(CURVE.getCurve().getField().getCharacteristic()) >= 0) {
            return null;
        }
        X9IntegerConverter converter = new X9IntegerConverter();
        // Builds a 33-byte compressed encoding: the 32-byte field length plus one prefix byte,
        // with x left-padded.
        byte[] compressed = converter.integerToBytes(x, 1 + converter.getByteLength(CURVE.getCurve()));
        // The low bit of recId picks the parity of y: 0x02 for even, 0x03 for odd.
        compressed[0] = (byte) ((recId & 1) == 1 ? 0x03 : 0x02);
        ECPoint bigR;
        try {
            bigR = CURVE.getCurve().decodePoint(compressed);
        } catch (IllegalArgumentException e) {
            // decodePoint throws when x has no point on the curve, which ends this candidate.
            return null;
        }
        // R must have order n to be the nonce point of a valid signature.
        if (!bigR.multiply(n).isInfinity()) {
            return null;
        }
        // A 32-byte hash is 256 bits, the bit length of n, so it is used as e without truncation.
        BigInteger e = new BigInteger(1, message);
        BigInteger rInv = r.modInverse(n);
        BigInteger eInvrInv = rInv.multiply(e.negate().mod(n)).mod(n);
        BigInteger srInv = rInv.multiply(s).mod(n);
        // Computes Q = r^-1 * (s*R - e*G) as (-e*r^-1)*G + (s*r^-1)*R in a single combined
        // multiplication.
        ECPoint q = ECAlgorithms.sumOfTwoMultiplies(CURVE.getG(), eInvrInv, bigR, srInv).normalize();
        if (q.isInfinity()) {
            return null;
        }
        byte[] encoded = q.getEncoded(false);
        // Drops the 0x04 prefix so the result is X|Y, the same form as publicKey, which the
        // comparison in sign relies on.
        return Arrays.copyOfRange(encoded, 1, encoded.length);
    }
}
