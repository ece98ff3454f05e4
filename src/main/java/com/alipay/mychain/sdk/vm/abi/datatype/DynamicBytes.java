package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A byte string of any length.
 */
public class DynamicBytes extends BytesType {

    public DynamicBytes(byte[] value) {
        // An empty array is encoded as a single length word of zero.
        super(value);
    }
}
