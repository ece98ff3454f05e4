/*
 * Passes the fixed width 32 to Uint's protected constructor; Utils.getSimpleTypeName names it
 * "uint32".
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 32-bit unsigned integer.
 */
public class Uint32 extends Uint {

    public Uint32(BigInteger value) {
        super(32, value);
    }
}
