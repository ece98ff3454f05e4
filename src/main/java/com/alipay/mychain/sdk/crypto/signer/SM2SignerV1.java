/*
 * Signs and verifies messages with SM2 over the sm2p256v1 curve through Bouncy Castle's SM2Signer.
 * The constructor checks and copies the key bytes, and derives the public key from the private key
 * when only the private key is given. sign produces a DER signature and prefixes it with a 6-byte
 * header: a 2-byte algorithm id and a 4-byte public-key fingerprint. verify checks the algorithm
 * id in that header, drops all 6 header bytes and checks the DER part against the public key. The
 * fingerprint is computed over the key type bytes followed by the public key.
 */
package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Hex;

public class SM2SignerV1 implements SignerBase {

    /**
     * Looked up once and repackaged below into domain parameters, which signing, verifying and
     * public key derivation all share.
     */
    private static final X9ECParameters CURVE_PARAMS = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters CURVE = new ECDomainParameters(CURVE_PARAMS.getCurve(),
            CURVE_PARAMS.getG(), CURVE_PARAMS.getN(), CURVE_PARAMS.getH());

    /**
     * Private scalar as 32 big-endian bytes; stays null when the keypair carries none, which makes
     * isSigner false.
     */
    private byte[]                privateKey;

    /**
     * 65 bytes, sliced by verify as a leading byte, then 32 bytes of X and 32 bytes of Y; either
     * copied from the keypair or derived from the private key.
     */
    private byte[]                publicKey;

    /**
     * Kept for its key type, which is prefixed to the public key whenever a fingerprint is
     * computed.
     */
    private Keypair               keypair;

    public SM2SignerV1(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        } else if (keypair.getType() != KeyTypeEnum.KEY_SM2_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }
        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        // A null or empty public key skips this block and leaves publicKey unset, unless the
        // private key branch below fills it.
        if (!ArrayUtils.isEmpty(pubKey)) {
            if (pubKey.length != 65) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                        "need public key size 65 but " + pubKey.length);
            }
            // Cloned, so later changes to the keypair's array do not reach the signer.
            this.publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            if (priKey.length != 32) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                        "need private key size 32 but " + priKey.length);
            }
            this.privateKey = ArrayUtils.clone(priKey);
            // When only a private key is supplied, the public key is derived so that verify and
            // fingerprinting still work.
            if (ArrayUtils.isEmpty(pubKey)) {
                this.publicKey = getPubKeyByPrivkey(priKey);
            }
        }
        this.keypair = keypair;
    }


    /**
     * Builds a signer from hex-encoded key material, checks a fixed signature against a fixed
     * message, then signs that message and verifies its own output.
     */
    public static void main(String[] args) {
        Keypair keypair = new Keypair(Hex.decode("0003048a052d94ebda5640511558a2ea0d30bc03d5a75acc2890b9b28bb70e8f32c46d7a6a0fe547b139bf9f8778b2fabe832b76ee869e4ce90a88ef231ba06208f8bd"),
                Hex.decode("0003c1366d8d6628856509e99f7858177e8c39362c0651192702dce88f703ffca380"));
        SM2SignerV1 sm2SignerV1 = new SM2SignerV1(keypair);

        boolean res = sm2SignerV1.verify(
                Hex.decode("0003cd2c4683304402201b972f62162659e961759f11cfe055ef1f78ddc6cbddf5bb274ad9ffaeaff91c022064f02dc299f60764a41f1f5fd974a6b69a0792e9669dee9f12316d041020e78f"),
                Hex.decode("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824")
        );
        System.out.println(res);
        String signature = Hex.toHexString(sm2SignerV1.sign(Hex.decode("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824")));
        System.out.println(signature);
        System.out.println(sm2SignerV1.verify(Hex.decode(signature), Hex.decode("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824")));
    }



    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.SIGNER_SM2_LOCAL_V1;
    }

    @Override
    public boolean isSigner() {
        return !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public boolean isVerifier() {
        // A private key alone is enough, because the constructor derives publicKey from it.
        return !ArrayUtils.isEmpty(publicKey) || !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public byte[] sign(byte[] message) {
        // The message is checked before the key, so an empty message reports a parameter error
        // even when no private key is present.
        if (ArrayUtils.isEmpty(message)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "message is empty!");
        } else if (!this.isSigner()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }

        // Signum 1 reads the bytes as unsigned; a leading byte such as 0xFF would otherwise give a
        // negative scalar.
        BigInteger privateKeyD = new BigInteger(1, privateKey);
        // 将私钥转换成椭圆曲线私钥参数
        ECPrivateKeyParameters privateKeyParameters = new ECPrivateKeyParameters(privateKeyD, CURVE);
        // 签名
        SM2Signer sm2Signer = new SM2Signer();
        try {
            // The user ID bytes enter SM2's Z value, so they must match the ID used in verify, or
            // valid signatures fail to verify.
            ParametersWithID parameters = new ParametersWithID(new ParametersWithRandom(privateKeyParameters, SecureRandom.getInstance("SHA1PRNG")),
                    Strings.toByteArray("1234567812345678"));
            sm2Signer.init(true, parameters);

            sm2Signer.update(message, 0, message.length);
            // 生成签名
            byte[] bigIntegers = sm2Signer.generateSignature();
            // 将生成der编码的签名转换为c++校验使用的对应数据结构
            return der2Customize(bigIntegers);
        } catch (NoSuchAlgorithmException e) {
            // Each checked failure is rethrown as an SDK exception carrying the full stack trace
            // text.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (CryptoException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }

    }

    @Override
    public boolean verify(byte[] signature, byte[] message) {
        if (!this.isVerifier()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        } else {
            // At least 6 bytes are needed so that the 2-byte algorithm id and the 4-byte
            // fingerprint slices below stay in range.
            if (!ArrayUtils.isEmpty(signature) && signature.length >= 6) {
                // deepEquals compares array contents, not references.
                boolean check = Objects.deepEquals(Arrays.copyOfRange(signature, 0, 2), this.getAlgo().toBytes());
                if (!check) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");
                } else {
                    // der signature after algoid and fingerprint
                    byte[] oriSignature = Arrays.copyOfRange(signature, 6, signature.length);
                    // The message is checked only after the signature header passes.
                    if (ArrayUtils.isEmpty(message)) {
                        throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "message is empty!");
                    } else {
                        byte[] publicKey = this.publicKey;
                        // With a 65-byte key, bytes 1..32 are X and bytes 33..64 are Y; byte 0 is
                        // skipped.
                        byte[] pubX = Arrays.copyOfRange(publicKey, 1, 33);
                        byte[] pubY = Arrays.copyOfRange(publicKey, 33, 65);
                        // Builds the curve point from the affine coordinates; an off-curve pair is
                        // rejected by Bouncy Castle here rather than reported as a failed
                        // verification.
                        ECPoint point = CURVE.getCurve().createPoint(new BigInteger(1, pubX), new BigInteger(1, pubY));
                        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(point, CURVE);
                        SM2Signer sm2Signer = new SM2Signer();
                        ParametersWithID parametersWithID = new ParametersWithID(publicKeyParameters, Strings.toByteArray("1234567812345678"));
                        // 初始化验签
                        sm2Signer.init(false, parametersWithID);
                        // 待验签字符串
                        sm2Signer.update(message, 0, message.length);
                        // 返回验签结果
                        return sm2Signer.verifySignature(oriSignature);
                    }
                }
            } else {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "need signature size > 6");
            }
        }
    }

    @Override
    public byte[] recover(byte[] signature, byte[] message) {
        return null;
    }

    /**
     * Computes the public point from the private scalar using the shared curve.
     */
    private byte[] getPubKeyByPrivkey(byte[] privKey) {
        BigInteger priKeyIn = new BigInteger(1, privKey);

        org.bouncycastle.math.ec.ECPoint point = CryptoUtils.publicPointFromPrivate(CURVE, priKeyIn);
        // Uncompressed encoding gives 65 bytes, matching the length the constructor enforces for
        // supplied public keys.
        byte[] encoded = point.getEncoded(false);
        return encoded;
    }


    /**
     * Wraps a DER signature as [algo id 2 bytes][fingerprint 4 bytes][DER]; for example, a 71-byte
     * DER signature becomes 77 bytes.
     */
    private byte[] der2Customize(byte[] derSignature) throws IOException {
        // Parses the DER so the structure can be checked for exactly two elements (r and s); any
        // other count returns null.
        ASN1Sequence asn1Encodables = ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(derSignature));
        if (asn1Encodables.size() != 2) {
            return null;
        }
        byte[] sig = new byte[6 + derSignature.length];

        // copy algoid to sig
        System.arraycopy(this.getAlgo().toBytes(), 0, sig, 0, 2);

        // 填充公钥指纹
        byte[] pkFP = this.getFPWithKeytype(keypair, this.publicKey);
        // Only the first 4 bytes of the fingerprint are copied, into offsets 2 to 5.
        System.arraycopy(CryptoUtils.getPubkeyFp(pkFP), 0, sig, 2, 4);

        // 填充原始签名
        System.arraycopy(derSignature, 0, sig, 6, derSignature.length);

        return sig;
    }


    private byte[] customize2Der(byte[] bytesSignature) {
        if (ArrayUtils.isEmpty(bytesSignature) || bytesSignature.length != 70) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need signature size 70 but " + (ArrayUtils.isEmpty(bytesSignature) ?
                            0 : bytesSignature.length));
        } else {
            boolean check = AlgoIdEnum.SIGNER_SM2_LOCAL_V1.equals(AlgoIdEnum.valueOf(bytesSignature));
            if (!check) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid!");
            } else {
                byte[] pkFP = this.getFPWithKeytype(keypair, this.publicKey);
                if (!Arrays.equals(Arrays.copyOfRange(bytesSignature, 2, 6),
                        CryptoUtils.getPubkeyFp(pkFP))) {
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid public key fingerprint!");
                } else {
                    byte[] encoded = new byte[bytesSignature.length - 6];
                    System.arraycopy(bytesSignature, 6, encoded, 0, encoded.length);

                    DLSequence dlSequence = (DLSequence)DERSequence.getInstance(encoded);
                    ASN1Integer r = (ASN1Integer)dlSequence.getObjectAt(0);
                    ASN1Integer s = (ASN1Integer)dlSequence.getObjectAt(1);
                    byte[] rbs = r.getValue().toByteArray();
                    byte[] sbs = s.getValue().toByteArray();

                    return null;
                }
            }
        }
    }

    /**
     * 拼接密钥类型与公钥，用于计算公钥指纹
     *
     * @param keypair 密钥对
     * @param pk 公钥
     */
    private byte[] getFPWithKeytype(Keypair keypair, byte[] pk) {
        // The key type bytes come first and the public key follows, so the same keypair and key
        // always give the same fingerprint input.
        byte[] keytype = keypair.getType().toBytes();
        byte[] pkFP = new byte[keytype.length + pk.length];
        System.arraycopy(keytype, 0, pkFP, 0, keytype.length);
        System.arraycopy(pk, 0, pkFP, keytype.length, pk.length);
        return pkFP;
    }


}
