/*
 * Fixes the width at 256 bits, like Int; getByteLength returns 32.
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 256-bit signed integer.
 */
public class Int256 extends Int {

    public Int256(BigInteger value) {
        super(256, value);
    }
}
