package com.evrifen.mychain.baas.tool.restclient.utils;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Signs with the access secret.
 * <p>
 * The access secret is an unencrypted private key in PEM ("PRIVATE KEY", "RSA PRIVATE KEY" or
 * "EC PRIVATE KEY"). RSA keys sign with SHA256withRSA, EC keys with SHA256withECDSA (DER
 * signature).
 */
public class CertUtil {

    /**
     * One shared instance, passed explicitly to Signature and the converter, so it needn't be
     * registered with Security.
     */
    private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

    /**
     * Signs content with the access secret.
     *
     * @param content    text to sign, encoded as UTF-8
     * @param privateKey the access secret (PEM private key)
     * @return the signature as lower-case hex
     * @throws Exception when the key can't be read or signing fails
     */
    public static String sign(String content, String privateKey) throws Exception {
        PrivateKey key = loadPrivateKey(privateKey);
        // Any key that isn't RSA takes the ECDSA path, so a key of a third algorithm fails in
        // initSign, not here.
        String algorithm = "RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SHA256withECDSA";
        Signature signature = Signature.getInstance(algorithm, PROVIDER);
        signature.initSign(key);
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Hex.encodeHexString(signature.sign());
    }

    private static PrivateKey loadPrivateKey(String privateKey) throws Exception {
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(PROVIDER);
        try (PEMParser parser = new PEMParser(new StringReader(privateKey))) {
            // Only the first PEM object is read. "RSA PRIVATE KEY" and "EC PRIVATE KEY" come back
            // as a key pair, "PRIVATE KEY" as PrivateKeyInfo.
            Object pem = parser.readObject();
            if (pem instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) pem).getPrivate();
            }
            // Any other object, such as a certificate, fails this cast with ClassCastException.
            // Empty text yields null, which the cast passes on to the converter.
            return converter.getPrivateKey((PrivateKeyInfo) pem);
        }
    }
}
