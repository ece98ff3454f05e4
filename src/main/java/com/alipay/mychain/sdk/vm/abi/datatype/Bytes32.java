package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A byte string of exactly 32 bytes (also used for identities).
 */
public class Bytes32 extends Bytes {

    public Bytes32(byte[] value) {
        // Callers pass exactly 32 bytes; the length is not checked here.
        super(value);
    }
}
