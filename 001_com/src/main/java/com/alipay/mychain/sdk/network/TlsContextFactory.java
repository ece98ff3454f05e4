package com.alipay.mychain.sdk.network;

import com.alipay.mychain.sdk.api.env.ISslOption;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Builds the TLS context of a connection from PEM key material: a private key (PKCS#8, plain or
 * encrypted, or a traditional OpenSSL key), a certificate chain, and a trust store that is either a
 * key store file (PKCS#12 or JKS) or PEM certificates. Both ends use it: the SDK with the keys of
 * its ISslOption, the chain node stand-in with its own.
 */
public final class TlsContextFactory {

    private static final char[] ENTRY_PASSWORD = "mychain-sdk".toCharArray();

    private TlsContextFactory() {
    }

    /**
     * Builds the client context from an ISslOption.
     *
     * @param sslOption the key material
     * @return the context
     * @throws MychainSdkException SDK_INVALID_PARAMETER when a part is missing or unreadable
     */
    public static SSLContext create(ISslOption sslOption) {
        if (sslOption == null) {
            MychainSdkException.throwInvalidParameters("TLS needs an ssl option with key, certificate and trust store");
        }
        if (sslOption.isSmTLSSupport()) {
            MychainSdkException.throwInvalidParameters("SM (national standard) TLS is not supported by this network");
        }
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
     * @param trustStream        trust store (PKCS#12, JKS or PEM certificates)
     * @param trustStorePassword password of a key store file, else ignored
     * @return the context
     */
    public static SSLContext create(InputStream keyStream, String keyPassword, InputStream certStream,
                                    InputStream trustStream, String trustStorePassword) {
        if (keyStream == null || certStream == null || trustStream == null) {
            closeQuietly(keyStream);
            closeQuietly(certStream);
            closeQuietly(trustStream);
            MychainSdkException.throwInvalidParameters(
                    "TLS needs a private key, a certificate and a trust store; one of them is not set");
        }
        try {
            PrivateKey privateKey = readPrivateKey(readAll(keyStream), keyPassword);
            List<Certificate> chain = readCertificates(readAll(certStream));
            if (chain.isEmpty()) {
                MychainSdkException.throwInvalidParameters("the certificate file holds no certificate");
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setKeyEntry("key", privateKey, ENTRY_PASSWORD, chain.toArray(new Certificate[0]));
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, ENTRY_PASSWORD);

            KeyStore trustStore = readTrustStore(readAll(trustStream), trustStorePassword);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trustStore);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (MychainSdkException e) {
            throw e;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not set up TLS from the given key material: " + e.getMessage(), e);
        }
    }

    private static PrivateKey readPrivateKey(byte[] pem, String password) throws Exception {
        PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(pem), StandardCharsets.US_ASCII));
        Object object;
        try {
            object = parser.readObject();
        } finally {
            parser.close();
        }
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        char[] pwd = password == null ? new char[0] : password.toCharArray();
        if (object instanceof PrivateKeyInfo) {
            return converter.getPrivateKey((PrivateKeyInfo) object);
        }
        if (object instanceof PKCS8EncryptedPrivateKeyInfo) {
            InputDecryptorProvider decryptor = new JceOpenSSLPKCS8DecryptorProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(pwd);
            return converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) object).decryptPrivateKeyInfo(decryptor));
        }
        if (object instanceof PEMKeyPair) {
            return converter.getKeyPair((PEMKeyPair) object).getPrivate();
        }
        if (object instanceof PEMEncryptedKeyPair) {
            PEMDecryptorProvider decryptor = new JcePEMDecryptorProviderBuilder()
                    .setProvider(new BouncyCastleProvider()).build(pwd);
            return converter.getKeyPair(((PEMEncryptedKeyPair) object).decryptKeyPair(decryptor)).getPrivate();
        }
        throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "the key file holds no PEM private key");
    }

    private static List<Certificate> readCertificates(byte[] data) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        Collection<? extends Certificate> certificates = factory.generateCertificates(new ByteArrayInputStream(data));
        return new ArrayList<Certificate>(certificates);
    }

    /**
     * PEM text is read as trusted certificates; anything else as a PKCS#12 or JKS key store.
     */
    private static KeyStore readTrustStore(byte[] data, String password) throws Exception {
        char[] pwd = password == null ? null : password.toCharArray();
        String head = new String(data, 0, Math.min(data.length, 64), StandardCharsets.US_ASCII);
        if (head.contains("-----BEGIN")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            int i = 0;
            for (Certificate certificate : readCertificates(data)) {
                store.setCertificateEntry("trusted-" + (i++), certificate);
            }
            return store;
        }
        Exception failure = null;
        for (String type : new String[] {"PKCS12", "JKS"}) {
            try {
                KeyStore store = KeyStore.getInstance(type);
                store.load(new ByteArrayInputStream(data), pwd);
                return store;
            } catch (Exception e) {
                failure = e;
            }
        }
        throw failure;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            closeQuietly(in);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing to do: the stream was read already
            }
        }
    }
}
