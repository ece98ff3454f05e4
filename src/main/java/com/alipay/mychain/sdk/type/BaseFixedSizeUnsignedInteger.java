package com.alipay.mychain.sdk.type;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * The type Base fixed size unsigned integer.
 */
public abstract class BaseFixedSizeUnsignedInteger {

    /**
     * The Value.
     */
    protected BigInteger value;

    /**
     * Gets bit size.
     *
     * @return the bit size
     */
    protected abstract int getBitSize();

    /**
     * Get value .
     *
     * @return the value
     */
    public BigInteger getValue() {
        return value;
    }

    /**
     * Check valid.
     *
     * @param value the value
     */
    protected void checkValid(BigInteger value) {
        // Accepts 0 through 2^bits - 1 inclusive: up to 4294967295 for 32 bits.
        if (value.compareTo(BigInteger.ZERO) >= 0
                && value.compareTo(getMaxValue()) <= 0) {

        } else {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, String.format("value{%d} is not in (0-%d)", value,
                    getMaxValue()));
        }

    }

    /**
     * Get the max value .
     *
     * @return the max value
     */
    public BigInteger getMaxValue() {
        // 2^32 and 2^64 are exactly representable as doubles and BigDecimal keeps the exact value.
        // Subtracting one gives 4294967295 and 18446744073709551615.
        return new BigDecimal(Math.pow(2, getBitSize())).toBigInteger().subtract(BigInteger.ONE);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseFixedSizeUnsignedInteger{");
        sb.append("value=").append(value);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The type Fixed number of type 32 unsigned integer.
     */
    public static class Fixed32BitUnsignedInteger extends BaseFixedSizeUnsignedInteger {
        /**
         * The constant ZERO.
         */
        public static Fixed32BitUnsignedInteger ZERO = valueOf(0L);

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 32 bit unsigned integer
         */
        public static Fixed32BitUnsignedInteger valueOf(byte[] value) {
            // Bytes are read as a big-endian magnitude with signum 1, so a set high bit never
            // makes the value negative. An empty array gives 0.
            return valueOf(new BigInteger(1, value));
        }

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 32 bit unsigned integer
         */
        public static Fixed32BitUnsignedInteger valueOf(long value) {
            // Negative longs are rejected by checkValid rather than reinterpreted as unsigned, so
            // valueOf(-1L) throws.
            return valueOf(BigInteger.valueOf(value));
        }

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 32 bit unsigned integer
         */
        public static Fixed32BitUnsignedInteger valueOf(BigInteger value) {
            Fixed32BitUnsignedInteger bitUnsignedInteger = new Fixed32BitUnsignedInteger();
            // Validation comes before assignment, so a rejected value never reaches an instance.
            bitUnsignedInteger.checkValid(value);
            bitUnsignedInteger.value = value;
            return bitUnsignedInteger;
        }

        @Override
        protected int getBitSize() {
            return 32;
        }
    }

    /**
     * The type Fixed number of type 64 unsigned integer.
     */
    public static class Fixed64BitUnsignedInteger extends BaseFixedSizeUnsignedInteger {
        /**
         * The constant ZERO.
         */
        public static Fixed64BitUnsignedInteger ZERO = valueOf(0L);

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 64 bit unsigned integer
         */
        public static Fixed64BitUnsignedInteger valueOf(byte[] value) {
            // Big-endian magnitude; more than 8 significant bytes fail the range check.
            return valueOf(new BigInteger(1, value));
        }

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 64 bit unsigned integer
         */
        public static Fixed64BitUnsignedInteger valueOf(long value) {
            // Every non-negative long fits in 64 bits, so only negative input is rejected.
            return valueOf(BigInteger.valueOf(value));
        }

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 64 bit unsigned integer
         */
        public static Fixed64BitUnsignedInteger valueOf(BigInteger value) {
            Fixed64BitUnsignedInteger bitUnsignedInteger = new Fixed64BitUnsignedInteger();
            bitUnsignedInteger.checkValid(value);
            bitUnsignedInteger.value = value;
            return bitUnsignedInteger;
        }

        @Override
        protected int getBitSize() {
            return 64;
        }
    }
}
