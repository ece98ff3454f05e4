/*
 * Encrypts a byte string to an SM2 public key and decrypts it with the matching private key.
 * encrypt runs the library SM2 engine in C1C3C2 mode, splits its raw output into the coordinates
 * of C1, the hash C3 and the cipher C2, then DER-encodes them behind a 6-byte header. decrypt
 * reverses this: it parses the DER, rebuilds the raw C1|C3|C2 bytes and feeds them to the engine.
 * Keys come from a Keypair of SM2 type, and a public key is derived when only a private key is
 * given.
 */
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
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2 public key encryption (GM/T 0003-4, SM3 inside).
 *
 * <p>Ciphertext: algoId(2) | pubkey fingerprint(4) | DER SEQUENCE { INTEGER x, INTEGER y,
 * OCTET STRING hash, OCTET STRING cipher } (the GM/T 0009 layout of C1, C3, C2). The envelopes
 * read the DER length at offset 7. decrypt checks the algorithm id but not the fingerprint (the
 * SGX envelope does not carry it); SM2's own hash rejects a ciphertext for another key.
 */
public class SM2PkeyCipherV1 implements PkeyCipherBase {

    /**
     * The sm2p256v1 domain serves point decoding, key derivation and both engine directions, so
     * keys from another curve decode to wrong or invalid points.
     */
    private static final X9ECParameters CURVE_PARAMS = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters CURVE = new ECDomainParameters(CURVE_PARAMS.getCurve(),
            CURVE_PARAMS.getG(), CURVE_PARAMS.getN(), CURVE_PARAMS.getH());

    /**
     * Each coordinate of C1 is padded back to this width when decrypt rebuilds 0x04|X|Y, because
     * DER INTEGERs drop leading zero bytes.
     */
    private static final int COORD_LEN = 32;

    /**
     * Length of C3, the SM3 digest; encrypt uses it to find where C2 begins in the raw engine
     * output.
     */
    private static final int HASH_LEN = 32;

    /**
     * 0x04|X|Y, 65 bytes
     */
    private byte[] publicKey;

    /**
     * 32-byte scalar
     */
    private byte[] privateKey;

    /**
     * Used only for the 4-byte fingerprint written by encrypt; decrypt never reads it.
     */
    private HashTypeEnum hashTypeEnum;

    public SM2PkeyCipherV1(Keypair keypair) {
        this(keypair, HashFactory.getHashTypeEnum());
    }

    public SM2PkeyCipherV1(Keypair keypair, HashTypeEnum hashTypeEnum) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        // Keypair has already stripped the type prefix and turned a 64-byte SM2 public key into
        // 0x04|X|Y, so publicKey is held as the 65-byte uncompressed point.
        if (keypair.getType() != KeyTypeEnum.KEY_SM2_PKCS8) {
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
                // getEncoded(false) gives the uncompressed 0x04|X|Y form, the same layout a
                // supplied public key has.
                this.publicKey = CryptoUtils.publicPointFromPrivate(CURVE, new BigInteger(1, priKey)).getEncoded(false);
            }
        }
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.PKEY_CIPHER_SM2_LOCAL_V1;
    }

    @Override
    public boolean isEncryptor() {
        return !ArrayUtils.isEmpty(publicKey);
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
        if (!isEncryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        try {
            // A public key that is not a valid curve point throws here and reaches the catch below
            // as an OTHERS error.
            ECPoint q = CURVE.getCurve().decodePoint(publicKey);
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            // A fresh SecureRandom supplies the ephemeral key, so the same plaintext gives a
            // different ciphertext on each call.
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(q, CURVE), new SecureRandom()));
            byte[] raw = engine.processBlock(plaintext, 0, plaintext.length);

            // raw: C1 (04|x|y) | C3 | C2
            int c1Len = 1 + 2 * COORD_LEN;
            ASN1EncodableVector v = new ASN1EncodableVector();
            // x and y become positive INTEGERs, so each encodes to 33 value bytes when its top bit
            // is set and fewer when it has leading zeros, and the DER length varies by a few
            // bytes.
            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 1, 1 + COORD_LEN))));
            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(raw, 1 + COORD_LEN, c1Len))));
            v.add(new DEROctetString(Arrays.copyOfRange(raw, c1Len, c1Len + HASH_LEN)));
            // C2 has the same length as the plaintext. For 32 bytes of plaintext and coordinates
            // without a high top bit, the content is 34+34+34+34 = 136 bytes, the SEQUENCE header
            // takes 3 bytes, and the output is 6+139 = 145 bytes.
            v.add(new DEROctetString(Arrays.copyOfRange(raw, c1Len + HASH_LEN, raw.length)));
            byte[] der = new DERSequence(v).getEncoded(ASN1Encoding.DER);

            byte[] output = new byte[6 + der.length];
            System.arraycopy(getAlgo().toBytes(), 0, output, 0, 2);
            byte[] pubkeyWithType = ArrayUtils.addAll(KeyTypeEnum.KEY_SM2_PKCS8.toBytes(), publicKey);
            // The fingerprint covers the 2-byte SM2 key type followed by 0x04|X|Y, matching the
            // form Keypair.getPubkeyEncoded gives for this key.
            System.arraycopy(CryptoUtils.getPubkeyFp(pubkeyWithType, hashTypeEnum), 0, output, 2, 4);
            System.arraycopy(der, 0, output, 6, der.length);
            return output;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    @Override
    public byte[] decrypt(byte[] ciphertext) {
        if (!isDecryptor()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        // At least one byte must follow the 6-byte header; bytes 2..5, the fingerprint, are
        // skipped.
        if (ArrayUtils.isEmpty(ciphertext) || ciphertext.length <= 6) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "cipher text length is too short");
        }
        if (AlgoIdEnum.valueOf(ciphertext) != getAlgo()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");
        }
        try {
            // Malformed or truncated DER throws inside the try and becomes an OTHERS error
            // carrying the stack trace.
            ASN1Sequence sequence = ASN1Sequence.getInstance(Arrays.copyOfRange(ciphertext, 6, ciphertext.length));
            BigInteger x = ASN1Integer.getInstance(sequence.getObjectAt(0)).getPositiveValue();
            BigInteger y = ASN1Integer.getInstance(sequence.getObjectAt(1)).getPositiveValue();
            byte[] c3 = ASN1OctetString.getInstance(sequence.getObjectAt(2)).getOctets();
            byte[] c2 = ASN1OctetString.getInstance(sequence.getObjectAt(3)).getOctets();

            // asUnsignedByteArray left-pads to 32 bytes and throws if a coordinate needs more, so
            // C1 is rebuilt as exactly 65 bytes.
            byte[] raw = ArrayUtils.addAll(new byte[] {0x04}, BigIntegers.asUnsignedByteArray(COORD_LEN, x));
            raw = ArrayUtils.addAll(raw, BigIntegers.asUnsignedByteArray(COORD_LEN, y));
            raw = ArrayUtils.addAll(raw, c3);
            raw = ArrayUtils.addAll(raw, c2);

            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), CURVE));
            // The engine recomputes C3 over the recovered plaintext and throws when it differs,
            // which is how a ciphertext for another key or a tampered one is rejected.
            return engine.processBlock(raw, 0, raw.length);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }
}
