/*
 * Passes the fixed width 64 to Uint's protected constructor; Utils.getSimpleTypeName names it
 * "uint64".
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 64-bit unsigned integer.
 */
public class Uint64 extends Uint {

    public Uint64(BigInteger value) {
        super(64, value);
    }
}
