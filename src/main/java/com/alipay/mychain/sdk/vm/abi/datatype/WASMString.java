package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A WASM string given as raw bytes, which need not be valid UTF-8.
 */
public class WASMString implements Type<byte[]> {

    private final byte[] value;

    public WASMString(byte[] value) {
        // The array is kept without copying, so later changes to it show through getValue.
        this.value = value;
    }

    @Override
    public byte[] getValue() {
        return value;
    }
}
