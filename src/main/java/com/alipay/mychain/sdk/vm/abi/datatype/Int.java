package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A signed integer. This class itself is 256 bits wide; Int8 to Int256 narrow it.
 */
public class Int extends AbstractNumericType {

    public Int(BigInteger value) {
        // The width is 256 bits, so getByteLength returns 32.
        this(256, value);
    }

    protected Int(int bitSize, BigInteger value) {
        super(bitSize, value);
    }
}
