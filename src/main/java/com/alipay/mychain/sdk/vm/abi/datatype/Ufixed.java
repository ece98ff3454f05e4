package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * An unsigned fixed-point number, held as its raw 256-bit integer.
 */
public class Ufixed extends AbstractNumericType {

    public Ufixed(BigInteger value) {
        // Always 256 bits wide; only the raw integer is kept, with no scale.
        super(256, value);
    }
}
