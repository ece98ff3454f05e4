package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 8-bit signed integer.
 */
public class Int8 extends Int {

    public Int8(BigInteger value) {
        // The range is not checked; getByteLength returns 1.
        super(8, value);
    }
}
