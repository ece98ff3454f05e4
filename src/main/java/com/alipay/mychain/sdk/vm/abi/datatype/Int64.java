package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 64-bit signed integer.
 */
public class Int64 extends Int {

    public Int64(BigInteger value) {
        // The range is not checked; getByteLength returns 8.
        super(64, value);
    }
}
