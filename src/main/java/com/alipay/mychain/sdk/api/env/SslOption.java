package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TLS key material read from files: the client's PEM private key (PKCS#8, plain or encrypted with
 * keyPassword), its PEM certificate, and a trust store (PEM certificates, or a key store file with
 * trustStorePassword) holding the certificates of the nodes or of their CA. Every getter opens a
 * new stream, so it is safe to call from several threads; the caller closes the stream.
 */
public class SslOption implements ISslOption {

    /**
     * Path of the private key file.
     */
    private String keyFilePath;

    /**
     * Password of the private key.
     */
    private String keyPassword;

    /**
     * Path of the certificate file.
     */
    private String certFilePath;

    /**
     * Path of the trust store file.
     */
    private String trustStoreFilePath;

    /**
     * Password of the trust store.
     */
    private String trustStorePassword;

    public SslOption() {
    }

    /**
     * Paths are not checked here; a missing file fails only when its getter runs.
     * trustStorePassword is needed only for a key store file, so it can be null for PEM
     * certificates.
     */
    public SslOption(String keyFilePath, String keyPassword, String certFilePath, String trustStoreFilePath,
                     String trustStorePassword) {
        this.keyFilePath = keyFilePath;
        this.keyPassword = keyPassword;
        this.certFilePath = certFilePath;
        this.trustStoreFilePath = trustStoreFilePath;
        this.trustStorePassword = trustStorePassword;
    }

    @Override
    public InputStream getKeyStream() {
        return open(keyFilePath);
    }

    @Override
    public InputStream getCertStream() {
        return open(certFilePath);
    }

    @Override
    public String getKeyPassword() {
        return keyPassword;
    }

    @Override
    public InputStream getTrustStoreStream() {
        return open(trustStoreFilePath);
    }

    @Override
    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    /**
     * SM (national standard) TLS is not supported.
     */
    @Override
    public boolean isSmTLSSupport() {
        return false;
    }

    /**
     * A missing or unreadable file becomes an unchecked MychainSdkException with
     * SDK_INVALID_PARAMETER and the path. A null path throws NullPointerException from
     * FileInputStream, which is not wrapped.
     */
    private static InputStream open(String path) {
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "can not open " + path, e);
        }
    }
}
