package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * An unsigned integer. This class itself is 256 bits wide; Uint8 to Uint256 narrow it.
 */
public class Uint extends AbstractNumericType {

    public Uint(BigInteger value) {
        // The public constructor always gives 256 bits; subclasses pass narrower widths.
        this(256, value);
    }

    protected Uint(int bitSize, BigInteger value) {
        super(bitSize, value);
    }
}
