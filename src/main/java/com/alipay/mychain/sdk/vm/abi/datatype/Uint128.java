/*
 * Passes the fixed width 128 to Uint's protected constructor; Utils.getSimpleTypeName names it
 * "uint128".
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 128-bit unsigned integer.
 */
public class Uint128 extends Uint {

    public Uint128(BigInteger value) {
        super(128, value);
    }
}
