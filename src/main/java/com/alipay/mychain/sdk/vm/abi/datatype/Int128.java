/*
 * Narrows Int to 128 bits, so getByteLength returns 16 bytes.
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 128-bit signed integer.
 */
public class Int128 extends Int {

    public Int128(BigInteger value) {
        super(128, value);
    }
}
