package com.alipay.mychain.sdk.vm.utils;

import java.math.BigInteger;

/**
 * Hex string helpers for the contract encoders and decoders.
 */
public final class Numeric {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Numeric() {
    }

    /**
     * @return the input without a leading "0x" or "0X"; null stays null
     */
    public static String cleanHexPrefix(String input) {
        if (input != null && input.length() >= 2 && input.charAt(0) == '0'
            && (input.charAt(1) == 'x' || input.charAt(1) == 'X')) {
            return input.substring(2);
        }
        return input;
    }

    /**
     * Parses hex text (optional prefix; an odd length is read as if it had a leading 0).
     * Null or empty input gives an empty array.
     *
     * @throws IllegalArgumentException on a character that is not a hex digit
     */
    public static byte[] hexStringToByteArray(String input) {
        String clean = cleanHexPrefix(input);
        if (clean == null || clean.isEmpty()) {
            return new byte[0];
        }
        if ((clean.length() & 1) == 1) {
            clean = "0" + clean;
        }
        byte[] result = new byte[clean.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) ((hexDigit(clean.charAt(2 * i)) << 4) | hexDigit(clean.charAt(2 * i + 1)));
        }
        return result;
    }

    /**
     * @return the hex text read as an unsigned big-endian number; empty text gives zero
     */
    public static BigInteger toBigInt(String hexValue) {
        String clean = cleanHexPrefix(hexValue);
        if (clean == null || clean.isEmpty()) {
            return BigInteger.ZERO;
        }
        return new BigInteger(1, hexStringToByteArray(clean));
    }

    /**
     * @return lowercase hex of the bytes, without prefix
     */
    public static String toHexStringNoPrefix(byte[] input) {
        StringBuilder sb = new StringBuilder(input.length * 2);
        for (byte b : input) {
            sb.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }

    private static int hexDigit(char c) {
        int digit = Character.digit(c, 16);
        if (digit < 0) {
            throw new IllegalArgumentException("not a hex digit: '" + c + "'");
        }
        return digit;
    }
}
