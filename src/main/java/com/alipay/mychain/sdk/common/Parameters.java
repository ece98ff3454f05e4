package com.alipay.mychain.sdk.common;

/**
 * Encoded arguments of a contract call or deployment.
 */
public interface Parameters {

    /**
     * Gets the encoded arguments, as they go into the transaction data.
     *
     * @return the encoded bytes
     */
    byte[] getData();
}
