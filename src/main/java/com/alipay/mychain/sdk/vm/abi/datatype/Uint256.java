/*
 * Same 256-bit width as plain Uint, but its class name yields "uint256" directly.
 */
package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 256-bit unsigned integer.
 */
public class Uint256 extends Uint {

    public Uint256(BigInteger value) {
        super(256, value);
    }
}
