package com.alipay.mychain.sdk.type;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.Arrays;

/**
 * The type Base fixed size byte array.
 */
public abstract class BaseFixedSizeByteArray {

    /**
     * The Data.
     */
    protected byte[] data;

    /**
     * Gets bit size.
     *
     * @return the bit size
     */
    protected abstract int getBitSize();

    /**
     * Check valid.
     *
     * @param value the value
     */
    protected void checkValid(byte[] value) {
        // Shorter input is accepted and zero-padded, and only longer input is rejected. A null
        // value throws NullPointerException here.
        if (value.length > getBitSize()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, String.format("size{%d} is larger than max{%d}",
                    value.length, getBitSize()));
        }

    }

    /**
     * Fill in data.
     *
     * @param value the value
     */
    protected void fillInData(byte[] value) {
        // Length is getBitSize() bytes. Values are copied right-aligned into a fresh array: size
        // 20 with value {0x01, 0x02} gives 18 zero bytes, then 0x01, 0x02.
        data = new byte[getBitSize()];

        // copy right-aligned, leading bytes stay zero
        for (int i = 0; i < value.length; i++) {
            if (i < value.length) {
                data[data.length - 1 - i] = value[value.length - 1 - i];
            }
        }

    }

    /**
     * Get the data.
     *
     * @return the data
     */
    public byte[] getData() {
        // Returns the internal array itself, so writes by the caller change this object.
        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Two arrays of the same kind are equal when they hold the same bytes.
        return o != null && o.getClass() == getClass() && Arrays.equals(data, ((BaseFixedSizeByteArray) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("BaseFixedSizeByteArray{");
        sb.append("data=").append(Arrays.toString(data));
        sb.append('}');
        return sb.toString();
    }

    /**
     * The type Fixed 32 byte array.
     */
    public static class Fixed32ByteArray extends BaseFixedSizeByteArray {

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 32 byte array
         */
        public static Fixed32ByteArray valueOf(byte[] value) {
            Fixed32ByteArray bytearray = new Fixed32ByteArray();
            // Must precede fillInData, which would index below zero for input longer than the
            // target.
            bytearray.checkValid(value);
            bytearray.fillInData(value);
            return bytearray;
        }

        /**
         * Value of.
         *
         * @param value the hex value
         * @return the fixed 32 byte array
         */
        public static Fixed32ByteArray valueOf(String value) {
            // Decoded bytes pass the same length check, so at most 32 bytes are accepted.
            byte[] bytes = ByteUtils.hexStringToBytes(value);
            return valueOf(bytes);
        }

        @Override
        protected int getBitSize() {
            return 32;
        }

    }

    /**
     * The Fixed number of type 64 bytearray.
     */
    public static class Fixed64ByteArray extends BaseFixedSizeByteArray {

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 64 byte array
         */
        public static Fixed64ByteArray valueOf(byte[] value) {
            Fixed64ByteArray bytearray = new Fixed64ByteArray();
            bytearray.checkValid(value);
            bytearray.fillInData(value);
            return bytearray;
        }

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 64 byte array
         */
        public static Fixed64ByteArray valueOf(String value) {
            // Decoded bytes pass the same length check, so at most 64 bytes are accepted.
            byte[] bytes = ByteUtils.hexStringToBytes(value);
            return valueOf(bytes);
        }

        @Override
        protected int getBitSize() {
            return 64;
        }

    }

    /**
     * The Fixed number of type 20 bytearray.
     */
    public static class Fixed20ByteArray extends BaseFixedSizeByteArray {

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 20 byte array
         */
        public static Fixed20ByteArray valueOf(byte[] value) {
            Fixed20ByteArray bytearray = new Fixed20ByteArray();
            bytearray.checkValid(value);
            bytearray.fillInData(value);
            return bytearray;
        }

        /**
         * Value of.
         *
         * @param value the value
         * @return the fixed 20 byte array
         */
        public static Fixed20ByteArray valueOf(String value) {
            byte[] bytes = ByteUtils.hexStringToBytes(value);
            return valueOf(bytes);
        }

        /**
         * Default value zero fixed 20 byte array.
         *
         * @return the fixed 20 byte array
         */
        public static Fixed20ByteArray defaultValue() {
            Fixed20ByteArray bytearray = new Fixed20ByteArray();
            // Yields 20 zero bytes.
            byte[] bytes = new byte[bytearray.getBitSize()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = 0;
            }
            bytearray.fillInData(bytes);
            return bytearray;
        }

        @Override
        protected int getBitSize() {
            return 20;
        }

    }

    /**
     * The Fixed number of type 4 bytearray.
     */
    public static class Fixed4ByteArray extends BaseFixedSizeByteArray {

        /**
         * Default value zero fixed 4 byte array.
         *
         * @return the fixed 4 byte array
         */
        public static Fixed4ByteArray defaultValue() {
            Fixed4ByteArray bytearray = new Fixed4ByteArray();
            // Yields 4 zero bytes.
            byte[] bytes = new byte[bytearray.getBitSize()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = 0;
            }
            bytearray.fillInData(bytes);
            return bytearray;
        }

        @Override
        protected int getBitSize() {
            return 4;
        }

    }

    /**
     * The Fixed number of type 12 bytearray.
     */
    public static class Fixed12ByteArray extends BaseFixedSizeByteArray {

        /**
         * Default value zero fixed 12 byte array.
         *
         * @return the fixed 12 byte array
         */
        public static Fixed12ByteArray defaultValue() {
            Fixed12ByteArray bytearray = new Fixed12ByteArray();
            // Yields 12 zero bytes.
            byte[] bytes = new byte[bytearray.getBitSize()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = 0;
            }
            bytearray.fillInData(bytes);
            return bytearray;
        }

        @Override
        protected int getBitSize() {
            return 12;
        }

    }

}
