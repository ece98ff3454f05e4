package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.api.env.ISslOption;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Builds the TLS context of a connection from PEM key material: a PKCS#8 private key (plain or
 * encrypted), a certificate chain, and a trust store that is either PEM certificates or a key store
 * file. Both ends use it: the SDK with the keys of its ISslOption, the chain node stand-in with its
 * own.
 */
public final class TlsContextFactory {

    /**
     * Protects the key entry only inside the in-memory store built below; kmf.init must be given
     * the same password or it cannot recover the key.
     */
    private static final char[] ENTRY_PASSWORD = "mychain-sdk".toCharArray();

    private TlsContextFactory() {
    }

    /**
     * Builds the client context from an ISslOption.
     *
     * @param sslOption the key material
     * @return the context
     * @throws MychainSdkException SDK_INVALID_PARAMETER when a part is unreadable
     */
    public static SSLContext create(ISslOption sslOption) {
        return create(sslOption.getKeyStream(), sslOption.getKeyPassword(), sslOption.getCertStream(),
                sslOption.getTrustStoreStream(), sslOption.getTrustStorePassword());
    }

    /**
     * Builds a context that presents the given key and certificate and trusts the given store.
     * The streams are read and closed.
     *
     * @param keyStream          PEM private key
     * @param keyPassword        password of an encrypted key, else ignored
     * @param certStream         PEM certificate chain, the key's certificate first
     * @param trustStream        trust store (PEM certificates or a key store file)
     * @param trustStorePassword password of a key store file, else ignored
     * @return the context
     */
    public static SSLContext create(InputStream keyStream, String keyPassword, InputStream certStream,
                                    InputStream trustStream, String trustStorePassword) {
        try {
            // Key, certificate and trust streams are read in this order, and readAll closes each
            // one as it goes.
            PrivateKey privateKey = readPrivateKey(readAll(keyStream), keyPassword);
            List<Certificate> chain = readCertificates(readAll(certStream));
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // A KeyStore must be loaded before use, and loading with nulls gives an empty store;
            // setKeyEntry on an unloaded store throws.
            keyStore.load(null, null);
            // The chain goes in the order the PEM file lists it, so the key's certificate must
            // come first. An empty chain is rejected for a private key entry.
            keyStore.setKeyEntry("key", privateKey, ENTRY_PASSWORD, chain.toArray(new Certificate[0]));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, ENTRY_PASSWORD);

            KeyStore trustStore = readTrustStore(readAll(trustStream), trustStorePassword);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom makes the context use the platform default source.
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            // Every failure, whether a parse error, a wrong password or an unexpected PEM object
            // type, becomes SDK_INVALID_PARAMETER with the cause attached.
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not set up TLS from the given key material: " + e.getMessage(), e);
        }
    }

    private static PrivateKey readPrivateKey(byte[] pem, String password) throws Exception {
        Object object;
        try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(pem),
                StandardCharsets.US_ASCII))) {
            // Only the first PEM object is read, and any later blocks in the key file are ignored.
            object = parser.readObject();
        }
        PrivateKeyInfo info;
        if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
            InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(password.toCharArray());
            info = ((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(decryptor);
        } else {
            // Any other PEM object type fails this cast and is reported through the catch in
            // create.
            info = (PrivateKeyInfo) object;
        }
        return new JcaPEMKeyConverter().getPrivateKey(info);
    }

    private static List<Certificate> readCertificates(byte[] data) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        return new ArrayList<Certificate>(factory.generateCertificates(new ByteArrayInputStream(data)));
    }

    /**
     * PEM text is read as trusted certificates; anything else as a key store file.
     */
    private static KeyStore readTrustStore(byte[] data, String password) throws Exception {
        // Only the first 64 bytes (fewer for shorter data) are checked, so the PEM header has to
        // start within them.
        String head = new String(data, 0, Math.min(data.length, 64), StandardCharsets.US_ASCII);
        if (head.contains("-----BEGIN")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            int i = 0;
            for (Certificate certificate : readCertificates(data)) {
                // Aliases must be unique because setting an existing alias replaces its entry, so
                // the certificates become trusted-0, trusted-1 and so on.
                store.setCertificateEntry("trusted-" + (i++), certificate);
            }
            return store;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // A null password is passed through as null and is not turned into an empty one.
        store.load(new ByteArrayInputStream(data), password == null ? null : password.toCharArray());
        return store;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // Closes the caller's stream even when reading fails.
        try (InputStream stream = in) {
            return ByteStreams.toByteArray(stream);
        }
    }
}
