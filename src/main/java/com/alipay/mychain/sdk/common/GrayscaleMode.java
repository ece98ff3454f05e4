package com.alipay.mychain.sdk.common;

/**
 * Which code a contract with a grayscale (trial) version is run with.
 */
public enum GrayscaleMode {

    /**
     * Not chosen; the node decides.
     */
    GRAYSCALE_MODE_UNKNOWN
}
