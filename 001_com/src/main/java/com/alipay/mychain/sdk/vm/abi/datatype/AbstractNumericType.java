package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * Base of the fixed-width integer types. The constructor rejects a value that does not fit the
 * bit size, so every instance can be encoded without losing bits.
 */
public abstract class AbstractNumericType implements Type<BigInteger> {

    private final String typeName;

    private final int bitSize;

    private final BigInteger value;

    /**
     * @param typePrefix "int", "uint" or "ufixed"; the bit size is appended to form the type name
     * @param bitSize    width in bits, a multiple of 8
     * @param signed     true for two's complement values, false for unsigned ones
     * @param value      the value, which must fit the width
     */
    protected AbstractNumericType(String typePrefix, int bitSize, boolean signed, BigInteger value) {
        if (value == null) {
            throw new IllegalArgumentException(typePrefix + bitSize + " value must not be null");
        }
        // A signed value keeps one bit for the sign; an unsigned one must not be negative.
        boolean fits = signed ? value.bitLength() < bitSize
            : value.signum() >= 0 && value.bitLength() <= bitSize;
        if (!fits) {
            throw new IllegalArgumentException(
                "value " + value + " does not fit type " + typePrefix + bitSize);
        }
        this.typeName = typePrefix + bitSize;
        this.bitSize = bitSize;
        this.value = value;
    }

    @Override
    public BigInteger getValue() {
        return value;
    }

    @Override
    public String getTypeAsString() {
        return typeName;
    }

    /**
     * @return the number of bytes one value takes in the WASM encoding
     */
    public int getByteLength() {
        return bitSize / 8;
    }
}
