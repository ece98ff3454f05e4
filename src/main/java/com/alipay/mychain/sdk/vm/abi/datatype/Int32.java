package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 32-bit signed integer.
 */
public class Int32 extends Int {

    public Int32(BigInteger value) {
        // The range is not checked; getByteLength returns 4.
        super(32, value);
    }
}
