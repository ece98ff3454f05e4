package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 16-bit signed integer.
 */
public class Int16 extends Int {

    public Int16(BigInteger value) {
        // The range is not checked; getByteLength returns 2.
        super(16, value);
    }
}
