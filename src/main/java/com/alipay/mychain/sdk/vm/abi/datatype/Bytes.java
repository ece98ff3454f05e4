package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * Base of the fixed-size byte strings. A subclass must be named "Bytes" followed by its size
 * (for example Bytes32), because the WASM decoder reads the size from the class name.
 */
public abstract class Bytes extends BytesType {

    protected Bytes(byte[] value) {
        // The array's length is not compared with the size in the class name.
        super(value);
    }
}
