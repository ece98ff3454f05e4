package com.alipay.mychain.sdk.api.env;

import java.io.InputStream;

/**
 * Supplies TLS key material. Each getter may be called from several threads, so implementations
 * must not share state that one stream read could disturb.
 */
public interface ISslOption {

    /**
     * 密钥
     * 务必重写该方法，且注意线程安全性
     * @return 返回类型为：java.io.InputStream
     */
    InputStream getKeyStream();

    /**
     * 证书
     * 务必重写该方法，且注意线程安全性
     * @return 返回类型为：java.io.InputStream
     */
    InputStream getCertStream();

    /**
     * 证书密码
     * 务必重写该方法，且注意线程安全性
     * @return 返回类型为：String
     */
    String getKeyPassword();

    /**
     * 信任证书
     * 务必重写该方法，且注意线程安全性
     * @return 返回类型为：java.io.InputStream
     */
    InputStream getTrustStoreStream();

    /**
     * 信任证书密码
     * 务必重写该方法，且注意线程安全性
     * @return 返回类型为：String
     */
    String getTrustStorePassword();

    /**
     * 是否支持国密TLS
     */
    boolean isSmTLSSupport();
}
