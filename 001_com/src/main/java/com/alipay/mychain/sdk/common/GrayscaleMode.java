package com.alipay.mychain.sdk.common;

/**
 * Which code a contract with a grayscale (trial) version is run with.
 */
public enum GrayscaleMode {

    /**
     * Not chosen; the node decides.
     */
    GRAYSCALE_MODE_UNKNOWN(0),
    /**
     * Run the contract's stable code.
     */
    GRAYSCALE_MODE_STABLE(1),
    /**
     * Run the contract's grayscale code.
     */
    GRAYSCALE_MODE_GRAY(2);

    private final int code;

    GrayscaleMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
