package com.alipay.mychain.sdk.common;

/**
 * The virtual machine a contract runs on.
 */
public enum VMTypeEnum {

    /**
     * getCode returns these explicit codes, so reordering the constants leaves the codes
     * unchanged.
     */
    EVM(0),
    WASM(1),
    JAVA(2),
    NATIVE(3);

    private final int code;

    VMTypeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
