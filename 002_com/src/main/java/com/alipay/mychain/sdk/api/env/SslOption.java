package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * TLS key material read from files: the client's PEM private key (PKCS#8, plain or encrypted with
 * keyPassword), its PEM certificate, and a trust store (JKS or PKCS#12) holding the certificates
 * of the nodes or of their CA. Every getter opens a new stream, so it is safe to call from several
 * threads; the caller closes the stream.
 */
public class SslOption implements ISslOption {

    /**
     * 私钥文件路径
     */
    private String keyFilePath;

    /**
     * 私钥密码
     */
    private String keyPassword;

    /**
     * 证书文件路径
     */
    private String certFilePath;

    /**
     * 信任证书库文件路径
     */
    private String trustStoreFilePath;

    /**
     * 信任证书库密码
     */
    private String trustStorePassword;

    /**
     * 是否支持国密TLS, 默认不支持
     */
    private boolean smTLSSupport = false;

    public SslOption() {
    }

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
        return open(keyFilePath, "key");
    }

    @Override
    public InputStream getCertStream() {
        return open(certFilePath, "cert");
    }

    @Override
    public String getKeyPassword() {
        return keyPassword;
    }

    @Override
    public InputStream getTrustStoreStream() {
        return open(trustStoreFilePath, "trust store");
    }

    @Override
    public String getTrustStorePassword() {
        return trustStorePassword;
    }

    @Override
    public boolean isSmTLSSupport() {
        return smTLSSupport;
    }

    /**
     * A path that is not set gives null, so the network can tell "not configured" from "unreadable".
     */
    private InputStream open(String path, String what) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "can not open the " + what + " file " + path, e);
        }
    }

    public String getKeyFilePath() {
        return keyFilePath;
    }

    public void setKeyFilePath(String keyFilePath) {
        this.keyFilePath = keyFilePath;
    }

    public void setKeyPassword(String keyPassword) {
        this.keyPassword = keyPassword;
    }

    public String getCertFilePath() {
        return certFilePath;
    }

    public void setCertFilePath(String certFilePath) {
        this.certFilePath = certFilePath;
    }

    public String getTrustStoreFilePath() {
        return trustStoreFilePath;
    }

    public void setTrustStoreFilePath(String trustStoreFilePath) {
        this.trustStoreFilePath = trustStoreFilePath;
    }

    public void setTrustStorePassword(String trustStorePassword) {
        this.trustStorePassword = trustStorePassword;
    }

    public void setSmTLSSupport(boolean smTLSSupport) {
        this.smTLSSupport = smTLSSupport;
    }
}
