package com.alipay.mychain.sdk.common;

/**
 * Transport used to reach the nodes.
 */
public enum NetworkType {

    /**
     * TCP with TLS, set up from the client's ISslOption.
     */
    TLS
}
