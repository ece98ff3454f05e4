/*
 * Signs and checks 32-byte hashes with ECDSA over secp256r1 through Bouncy Castle. It holds the
 * keys as raw big-endian bytes: a 32-byte private scalar and a 64-byte public X||Y with no 0x04
 * prefix. The constructor fills these from a Keypair, deriving the public half from the private
 * one when only the latter is given, and isSigner/isVerifier report which halves exist. sign
 * produces a 2-byte algorithm id, a 4-byte fingerprint of the public key and a DER SEQUENCE of r
 * and s, with s forced into the lower half of the order. verify accepts that same layout: it
 * checks the id and skips the header before testing r and s against the stored public point.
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
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.ECDSASigner;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.math.ec.custom.sec.SecP256R1Curve;
import org.bouncycastle.util.encoders.Hex;

/**
 * v1 local sign
 */

public class EccR1SignerV1 implements SignerBase {

    /**
     * Named-curve parameters for secp256r1; CURVE copies the curve, base point G, order n and
     * cofactor h from it into the domain object that signing and verification both use.
     */
    private final static X9ECParameters CURVE_PARAMS = CustomNamedCurves.getByName("secp256r1");

    /**
     * Used in this class only for its order when normalizing s in sign; it is the same secp256r1
     * curve, so its order equals n in CURVE.
     */
    private final static ECCurve         CURVE4ORDER = new SecP256R1Curve();

    private final static ECDomainParameters CURVE        = new ECDomainParameters(
                                                                 CURVE_PARAMS.getCurve(),
                                                                 CURVE_PARAMS.getG(),
                                                                 CURVE_PARAMS.getN(),
                                                                 CURVE_PARAMS.getH());
    /**
     * Private scalar as 32 unsigned big-endian bytes; null when the key pair had none, which makes
     * isSigner false.
     */
    private byte[]                          privateKey;
    /**
     * Public key as 64 bytes X||Y without the uncompressed-point prefix; it is set whenever
     * privateKey is set, since the constructor derives it when no public id is supplied.
     */
    private byte[]                          publicKey;

    /**
     * Rejects a null key pair or any type other than KEY_ECCR1_PKCS8 before reading either half;
     * either half may be absent, but a present half with the wrong size throws
     * SDK_INVALID_PARAMETER.
     */
    public EccR1SignerV1(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }

        if (keypair.getType() != KeyTypeEnum.KEY_ECCR1_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }

        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        // The public id is read first so that, when both halves are given, the supplied public key
        // is kept and no derivation happens.
        if (!ArrayUtils.isEmpty(pubKey)) {
            publicKey = getPubkeyFromId(pubKey);
        }

        if (!ArrayUtils.isEmpty(priKey)) {
            if (priKey.length != 32) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "need private key size 32 but "
                        + priKey.length);
            }
            // Cloned so later changes to the caller's array do not alter the signing key.
            privateKey = ArrayUtils.clone(priKey);

            if (ArrayUtils.isEmpty(pubKey)) {
                // With no public id, the public key is computed from the scalar so sign can still
                // build the fingerprint.
                publicKey = getPubKeyByPrivkey(priKey);
            }
        }
    }


    /**
     * Builds a signer from two hex constants, signs a fixed 32-byte value, prints the hex
     * signature, then runs verify on it without printing the result.
     */
    public static void main(String[] args) {
        Keypair keypair = new Keypair(
            Hex.decode("0002045eb3bd920d8f1a9f55b4bca76cb74112caeaa86cebc75673269f32171a239d7dac6f7b6939f0fa86f84a9f327027bd86224a8396997412257b6d6931f0f16940"),
            Hex.decode("00023d0a5447543665185e98c28e6e06573ec8050d9320a10d91b2f3dbcccf52e17c")
        );
        EccR1SignerV1 eccR1SignerV1 = new EccR1SignerV1(keypair);

        byte[] sig = eccR1SignerV1.sign(Hex.decode("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"));

        System.out.println(Hex.toHexString(sig));

        eccR1SignerV1.verify(sig, Hex.decode("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824"));

        System.out.println("end");
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.SIGNER_ECCR1_LOCAL_V1;
    }

    @Override
    public boolean isSigner() {
        // True only for a non-empty private key; ArrayUtils.isEmpty treats null and zero length
        // alike.
        return !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public boolean isVerifier() {
        return !ArrayUtils.isEmpty(publicKey);
    }

    /**
     *
     * @param message byte[32]
     * @return byte[algoId(2) || pubkeyhf(4) || signraw(asn.1)]
     */
    @Override
    public byte[] sign(byte[] message) {
        // The input must already be a 32-byte hash; ECDSA signs it as given, with no further
        // hashing here. A null or empty array reports size 0 in the message.
        if (ArrayUtils.isEmpty(message) || message.length != 32) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "need hash size 32 but " + (ArrayUtils.isEmpty(message)?0:message.length));
        }
        if (!isSigner()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        ECDSASigner signer = new ECDSASigner();
        // Signum 1 reads the bytes as a positive magnitude, so a key whose first byte has the top
        // bit set is not taken as negative.
        ECPrivateKeyParameters privKey = new ECPrivateKeyParameters(new BigInteger(1, privateKey),
                CURVE);
        signer.init(true, privKey);

        // 获取签名
        final BigInteger[] components = signer.generateSignature(message);

        // keep s in the lower half of the curve order
        BigInteger order = CURVE4ORDER.getOrder();
        // Both (r, s) and (r, n - s) verify, so s is mapped into the lower half to give one
        // canonical form; for example s = n - 3 becomes 3, while any s at or below n/2 is kept.
        if ( components[1].compareTo( order.divide(BigInteger.valueOf(2)) ) > 0) {
            BigInteger newS = order.subtract(components[1]);
            components[1] = newS;
        }

        byte[] asn1Array = null;

        try {
            ASN1EncodableVector v = new ASN1EncodableVector();

            v.add(new ASN1Integer(components[0]));
            v.add(new ASN1Integer((components[1])));

            DERSequence derSequence = new DERSequence(v);
            // DER-encodes SEQUENCE { INTEGER r, INTEGER s }; its length varies with the leading
            // bytes of r and s, which is why the output buffer is sized from it.
            asn1Array = derSequence.getEncoded();
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }

        // Six header bytes: algorithm id at 0..1 and fingerprint at 2..5, so a 70-byte DER body
        // gives a 76-byte result.
        byte[] rs = new byte[asn1Array.length+6];

        // algoId put front
        System.arraycopy(getAlgo().toBytes(), 0, rs, 0, 2);

        // signer (pubkey) fingerprint
        byte[] withAlgoPub = new byte[67];
        // The fingerprint input is 67 bytes: the 2-byte key type, then the 0x04 prefix restored in
        // front of the stored X||Y, then the 64 coordinate bytes. Only the first 4 fingerprint
        // bytes are kept.
        System.arraycopy(KeyTypeEnum.KEY_ECCR1_PKCS8.toBytes(), 0, withAlgoPub, 0, 2);
        withAlgoPub[2] = 0x04;
        System.arraycopy(publicKey, 0, withAlgoPub, 3, 64);
        System.arraycopy(CryptoUtils.getPubkeyFp(withAlgoPub), 0, rs, 2, 4);

        // raw signature after the header
        System.arraycopy(asn1Array, 0, rs, 6, asn1Array.length);

        return rs;
    }

    @Override
    public boolean verify(byte[] sigRaw, byte[] msg) {
        // Applies the same 32-byte rule as sign and needs a public key, which a private key alone
        // also provides because the constructor derives it.
        if (msg.length != 32) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "need msg size 32 but " + (ArrayUtils.isEmpty(msg)?0:msg.length));
        }
        if (!isVerifier()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "no pub key");
        }

        // The algorithm id is read from sigRaw by AlgoIdEnum; a signature made by another signer
        // type is rejected here with SDK_SIGN_TOOL_VERIFY_ERROR instead of returning false.
        if (!AlgoIdEnum.valueOf(sigRaw).equals(AlgoIdEnum.SIGNER_ECCR1_LOCAL_V1)) {
            throw new MychainSdkException(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, "algo no match");
        }

        // Drops the 6-byte header (id and fingerprint) so that only the DER body is parsed.
        byte[] sig = new byte[sigRaw.length - 6];
        System.arraycopy(sigRaw, 6, sig, 0, sigRaw.length - 6);

        // decode pub formatted x ,y
        byte[] pubX = Arrays.copyOfRange(publicKey, 0, 32);
        byte[] pubY = Arrays.copyOfRange(publicKey, 32, 64);
        // Rebuilds the public point from the two 32-byte halves, read as unsigned big-endian
        // integers.
        ECPoint point = CURVE.getCurve().createPoint(new BigInteger(1, pubX), new BigInteger(1, pubY));
        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(point, CURVE);

        ECDSASigner ecdsaSigner = new ECDSASigner();
        ecdsaSigner.init(false, publicKeyParameters);

        try {
            // Malformed DER or a non-integer element raises an exception that is rethrown as
            // SDK_SIGN_TOOL_VERIFY_ERROR, while a well-formed but wrong signature makes
            // verifySignature return false.
            ASN1Sequence asn1Sequence = ASN1Sequence.getInstance(sig);
            BigInteger r = ((ASN1Integer) asn1Sequence.getObjectAt(0)).getValue();
            BigInteger s = ((ASN1Integer) asn1Sequence.getObjectAt(1)).getValue();

            return ecdsaSigner.verifySignature(msg, r, s);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR,
                    ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] recover(byte[] sig, byte[] msg) {
        // Returns an empty array; no public key is recovered from a signature here.
        return new byte[0];
    }

    /**
     * Accepts a raw 64-byte X||Y, or 65 bytes starting with 0x04, which is stripped to the same
     * form; any other length is rejected. For example, a 65-byte 04||X||Y yields a 64-byte X||Y.
     */
    private byte[] getPubkeyFromId(byte[] pubkeyId) {
        if (pubkeyId.length != 64 && pubkeyId.length != 65) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "need public key size 64 or 65 but "
                    + pubkeyId.length);
        }

        if (pubkeyId.length == 64)  {
            return ArrayUtils.clone(pubkeyId);
        }else {
            if (pubkeyId[0] != 0x04) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                        "65 bytes public key need start by 04");
            }
            byte[] withoutPrefix = Arrays.copyOfRange(pubkeyId, 1, 65);
            return withoutPrefix;
        }
    }

    /**
     * Computes the public point for the scalar through CryptoUtils and returns it in the 64-byte
     * stored form.
     */
    private byte[] getPubKeyByPrivkey(byte[] privKey) {
        final BigInteger priKeyIn = new BigInteger(1, privKey);

        ECPoint point = CryptoUtils.publicPointFromPrivate(CURVE, priKeyIn);

        // The uncompressed encoding is 0x04 followed by a 32-byte X and a 32-byte Y, 65 bytes in
        // all, so dropping the first byte leaves 64.
        byte[] encoded = point.getEncoded(false);

        // remove prefix
        byte[] withoutPrefix = Arrays.copyOfRange(encoded, 1, encoded.length);

        return withoutPrefix;
    }
}
