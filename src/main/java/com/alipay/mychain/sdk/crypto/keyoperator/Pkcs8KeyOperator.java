/*
 * Generates and loads key pairs for the K1, R1, SM2, RSA and Ed25519 key types, and each Keypair
 * it returns has both its public and its private bytes prefixed with the key type's bytes. Loading
 * goes from PEM text to a PrivateKeyInfo, decrypting it when it is encrypted, then to
 * fromPrivateKeyInfo. That method picks the key type from the algorithm OID, and for EC keys from
 * the curve OID, and derives the public key from the private one. The three EC types share
 * domainOf and eccKeypair in both paths, so a loaded EC key encodes exactly like a freshly
 * generated one. Errors leave as MychainSdkException, and other exceptions are wrapped into one.
 */
package com.alipay.mychain.sdk.crypto.keyoperator;

import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.edec.EdECObjectIdentifiers;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.sec.ECPrivateKey;
import org.bouncycastle.asn1.sec.SECObjectIdentifiers;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.util.BigIntegers;

/**
 * Key operator for PKCS#8 keys: generates key pairs of every key type and loads PEM PKCS#8
 * private keys, password-protected ("ENCRYPTED PRIVATE KEY") or not ("PRIVATE KEY").
 */
public class Pkcs8KeyOperator implements KeyOperator {

    /**
     * One shared provider instance, handed straight to the PKCS#8 decryptor builder in load.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    /**
     * EC private scalars are written as exactly 32 unsigned bytes; a small scalar such as 1
     * becomes 31 zero bytes followed by 0x01.
     */
    private static final int ECC_PRIVKEY_LEN = 32;

    /**
     * Only generate uses this size; load gives any rsaEncryption key the RSA2048 type without
     * reading its modulus length.
     */
    private static final int RSA_KEY_BITS = 2048;

    public Pkcs8KeyOperator() {
    }

    /**
     * Generates a fresh key pair.
     *
     * @param type K1, R1, SM2, RSA2048 or Ed25519
     * @return the key pair, both keys encoded with the type prefix
     */
    @Override
    public Keypair generate(KeyTypeEnum type) {
        // A null type fails at the switch with a NullPointerException before any case runs, so the
        // outer catch reports it as OTHERS.
        try {
            switch (type) {
                case KEY_ECCK1_PKCS8:
                case KEY_ECCR1_PKCS8:
                case KEY_SM2_PKCS8: {
                    // The three EC types differ only in curve, which domainOf chooses.
                    ECDomainParameters domain = domainOf(type);
                    ECKeyPairGenerator generator = new ECKeyPairGenerator();
                    generator.init(new ECKeyGenerationParameters(domain, new SecureRandom()));
                    AsymmetricCipherKeyPair pair = generator.generateKeyPair();
                    // The generated scalar goes through eccKeypair, so the public key is X|Y (64
                    // bytes) for K1 and 0x04|X|Y (65 bytes) for R1 and SM2.
                    return eccKeypair(type, domain, ((ECPrivateKeyParameters) pair.getPrivate()).getD());
                }
                case KEY_RSA2048_PKCS8: {
                    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                    generator.initialize(RSA_KEY_BITS, new SecureRandom());
                    KeyPair pair = generator.generateKeyPair();
                    // RSA keys keep their JCA encodings: the public key as X.509
                    // SubjectPublicKeyInfo DER and the private key as PKCS#8 DER, each after the
                    // type prefix.
                    return new Keypair(ArrayUtils.addAll(type.toBytes(), pair.getPublic().getEncoded()),
                            ArrayUtils.addAll(type.toBytes(), pair.getPrivate().getEncoded()));
                }
                case KEY_ED25519_PKCS8: {
                    Ed25519KeyPairGenerator generator = new Ed25519KeyPairGenerator();
                    generator.init(new Ed25519KeyGenerationParameters(new SecureRandom()));
                    AsymmetricCipherKeyPair pair = generator.generateKeyPair();
                    // Ed25519 keys are raw 32-byte values after the type prefix, not DER
                    // structures.
                    return new Keypair(
                            ArrayUtils.addAll(type.toBytes(), ((Ed25519PublicKeyParameters) pair.getPublic()).getEncoded()),
                            ArrayUtils.addAll(type.toBytes(), ((Ed25519PrivateKeyParameters) pair.getPrivate()).getEncoded()));
                }
                default:
                    throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "unsupported key type " + type);
            }
        } catch (MychainSdkException e) {
            // Rethrown unchanged so the unsupported-type error keeps its SDK_INVALID_PARAMETER
            // code instead of becoming OTHERS.
            throw e;
        } catch (Exception e) {
            // The full stack trace of the wrapped exception becomes the message text.
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Loads a private key: a PEM "ENCRYPTED PRIVATE KEY" (PKCS#8, PBES1 or PBES2) decrypted with
     * the password, or an unencrypted PEM "PRIVATE KEY". The curve or algorithm gives the key
     * type, and the public key is derived from the private key.
     *
     * @param key      the key file content
     * @param password the password, unused for an unencrypted key
     * @return the key pair
     */
    @Override
    public Keypair load(byte[] key, String password) {
        PrivateKeyInfo info;
        try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(key),
                StandardCharsets.UTF_8))) {
            // Only the first PEM object is read. With no PEM object at all, info ends up null and
            // fromPrivateKeyInfo reports that as an invalid private key.
            Object object = parser.readObject();
            // A null password on an encrypted key throws a NullPointerException here, which the
            // catch turns into SDK_INVALID_PRIVATE_KEY.
            if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
                info = ((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(
                        new JceOpenSSLPKCS8DecryptorProviderBuilder().setProvider(BC).build(password.toCharArray()));
            } else {
                // Any other PEM object, such as an "EC PRIVATE KEY" key pair or a certificate,
                // makes this cast throw, and the catch below reports it.
                info = (PrivateKeyInfo) object;
            }
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY,
                    "cannot read the private key (wrong password or bad key file): " + e.getMessage(), e);
        }
        // Called outside the try, so the errors of fromPrivateKeyInfo keep their own messages
        // instead of this method's.
        return fromPrivateKeyInfo(info);
    }

    private Keypair fromPrivateKeyInfo(PrivateKeyInfo info) {
        try {
            ASN1ObjectIdentifier algorithm = info.getPrivateKeyAlgorithm().getAlgorithm();
            if (PKCSObjectIdentifiers.rsaEncryption.equals(algorithm)) {
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                // The public key is rebuilt from the modulus and public exponent that the PKCS#8
                // CRT private key carries.
                RSAPrivateCrtKey privateKey = (RSAPrivateCrtKey) keyFactory.generatePrivate(
                        new PKCS8EncodedKeySpec(info.getEncoded()));
                byte[] publicKey = keyFactory.generatePublic(
                        new RSAPublicKeySpec(privateKey.getModulus(), privateKey.getPublicExponent())).getEncoded();
                KeyTypeEnum type = KeyTypeEnum.KEY_RSA2048_PKCS8;
                return new Keypair(ArrayUtils.addAll(type.toBytes(), publicKey),
                        ArrayUtils.addAll(type.toBytes(), privateKey.getEncoded()));
            }

            if (EdECObjectIdentifiers.id_Ed25519.equals(algorithm)) {
                // The public key is computed from the private seed; the file's own public key, if
                // any, is not read.
                Ed25519PrivateKeyParameters privateKey = (Ed25519PrivateKeyParameters) PrivateKeyFactory.createKey(info);
                KeyTypeEnum type = KeyTypeEnum.KEY_ED25519_PKCS8;
                return new Keypair(ArrayUtils.addAll(type.toBytes(), privateKey.generatePublicKey().getEncoded()),
                        ArrayUtils.addAll(type.toBytes(), privateKey.getEncoded()));
            }

            if (X9ObjectIdentifiers.id_ecPublicKey.equals(algorithm)) {
                // Only the private scalar is taken from the SEC1 structure; the public point is
                // recomputed by eccKeypair.
                ECPrivateKey ecPrivateKey = ECPrivateKey.getInstance(info.parsePrivateKey());
                // The curve must be a named-curve OID; explicit curve parameters make getInstance
                // throw, and that ends up as SDK_INVALID_PRIVATE_KEY.
                ASN1ObjectIdentifier curve = ASN1ObjectIdentifier.getInstance(
                        info.getPrivateKeyAlgorithm().getParameters());
                KeyTypeEnum type = keyTypeOfCurve(curve);
                return eccKeypair(type, domainOf(type), ecPrivateKey.getKey());
            }
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "unsupported key algorithm " + algorithm);
        } catch (MychainSdkException e) {
            // Rethrown unchanged so the unsupported-algorithm and unsupported-curve messages are
            // not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "invalid private key: " + e.getMessage(), e);
        }
    }

    /**
     * Maps only these three curve OIDs; any other curve is rejected.
     */
    private static KeyTypeEnum keyTypeOfCurve(ASN1ObjectIdentifier curve) {
        if (SECObjectIdentifiers.secp256k1.equals(curve)) {
            return KeyTypeEnum.KEY_ECCK1_PKCS8;
        } else if (SECObjectIdentifiers.secp256r1.equals(curve)) {
            return KeyTypeEnum.KEY_ECCR1_PKCS8;
        } else if (GMObjectIdentifiers.sm2p256v1.equals(curve)) {
            return KeyTypeEnum.KEY_SM2_PKCS8;
        }
        throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "unsupported curve " + curve);
    }

    private static ECDomainParameters domainOf(KeyTypeEnum type) {
        X9ECParameters params;
        switch (type) {
            case KEY_ECCK1_PKCS8:
                // CustomNamedCurves supplies the secp curves, while SM2 comes from GMNamedCurves.
                params = CustomNamedCurves.getByName("secp256k1");
                break;
            case KEY_ECCR1_PKCS8:
                params = CustomNamedCurves.getByName("secp256r1");
                break;
            case KEY_SM2_PKCS8:
                params = GMNamedCurves.getByName("sm2p256v1");
                break;
            default:
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "not an ECC key type " + type);
        }
        // Copies curve, generator, order and cofactor into the domain that the scalar
        // multiplication uses.
        return new ECDomainParameters(params.getCurve(), params.getG(), params.getN(), params.getH());
    }

    /**
     * ECC key pair of a private scalar: the 32-byte scalar, and the public point as 0x04|X|Y
     * (X|Y for K1).
     */
    private static Keypair eccKeypair(KeyTypeEnum type, ECDomainParameters domain, BigInteger d) {
        byte[] privateKey = BigIntegers.asUnsignedByteArray(ECC_PRIVKEY_LEN, d);
        // Uncompressed encoding: 0x04 followed by 32-byte X and 32-byte Y, 65 bytes on these
        // curves.
        byte[] publicKey = CryptoUtils.publicPointFromPrivate(domain, d).getEncoded(false);
        if (type == KeyTypeEnum.KEY_ECCK1_PKCS8) {
            // K1 drops the leading 0x04 byte, leaving the 64-byte X|Y form.
            publicKey = Arrays.copyOfRange(publicKey, 1, publicKey.length);
        }
        return new Keypair(ArrayUtils.addAll(type.toBytes(), publicKey), ArrayUtils.addAll(type.toBytes(), privateKey));
    }
}
