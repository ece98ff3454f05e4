/*
 * Passes the fixed width 16 to Uint's protected constructor; Utils.getSimpleTypeName names it
 * "uint16".
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 16-bit unsigned integer.
 */
public class Uint16 extends Uint {

    public Uint16(BigInteger value) {
        super(16, value);
    }
}
