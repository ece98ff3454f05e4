package com.alipay.mychain.sdk.vm.utils;

import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * Hex string helpers for the contract encoders and decoders.
 */
public final class Numeric {

    private Numeric() {
    }

    /**
     * @return the input without a leading "0x" or "0X"
     */
    public static String cleanHexPrefix(String input) {
        // Only one prefix is removed, so "0x0x12" keeps its second "0x".
        return input.startsWith("0x") || input.startsWith("0X") ? input.substring(2) : input;
    }

    /**
     * Parses hex text (optional prefix; an odd length is read as if it had a leading 0).
     */
    public static byte[] hexStringToByteArray(String input) {
        return ByteUtils.hexStringToBytes(input);
    }

    /**
     * @return the hex text read as an unsigned big-endian number; empty text gives zero
     */
    public static BigInteger toBigInt(String hexValue) {
        // Read as unsigned, so "ff" gives 255 and "0100" gives 256, never a negative number.
        return ByteUtils.byteArrayToBigInteger(ByteUtils.hexStringToBytes(hexValue));
    }

    /**
     * @return lowercase hex of the bytes, without prefix
     */
    public static String toHexStringNoPrefix(byte[] input) {
        return ByteUtils.toHexString(input);
    }
}
