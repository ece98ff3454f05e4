package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * Base of the fixed-width integer types.
 */
public abstract class AbstractNumericType implements Type<BigInteger> {

    private final int bitSize;

    private final BigInteger value;

    /**
     * @param bitSize width in bits, a multiple of 8
     * @param value   the value
     */
    protected AbstractNumericType(int bitSize, BigInteger value) {
        this.bitSize = bitSize;
        this.value = value;
    }

    @Override
    public BigInteger getValue() {
        return value;
    }

    /**
     * @return the number of bytes one value takes in the WASM encoding
     */
    public int getByteLength() {
        // Int8 gives 1, Int128 gives 16, and plain Int or Int256 gives 32.
        return bitSize / 8;
    }
}
