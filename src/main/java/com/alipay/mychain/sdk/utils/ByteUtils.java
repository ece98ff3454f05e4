package com.alipay.mychain.sdk.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Byte array helpers: hex text, big-endian numbers and UTF-8 strings.
 */
public class ByteUtils {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private ByteUtils() {
    }

    /**
     * Lower-case hex of the bytes, without a "0x" prefix.
     *
     * @param data the bytes
     * @return the hex text, "" for null
     */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Shifting a negative byte sign-extends it, but the mask keeps only the high nibble,
            // so 0xab gives "ab".
            out[2 * i] = HEX_DIGITS[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX_DIGITS[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * Lower-case hex of the UTF-8 bytes of a string.
     *
     * @param value the string
     * @return the hex text, "" for null
     */
    public static String toHexString(String value) {
        if (value == null) {
            return "";
        }
        return toHexString(stringToByteArray(value));
    }

    /**
     * Parses hex text. A "0x"/"0X" prefix is optional and an odd length gets a leading zero.
     *
     * @param hex the hex text
     * @return the bytes, empty for null or empty text
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        // Trimming first lets " 0x1f " parse the same as "0x1f".
        String s = hex.trim();
        if (s.startsWith("0x") || s.startsWith("0X")) {
            s = s.substring(2);
        }
        if (s.isEmpty()) {
            return new byte[0];
        }
        if ((s.length() & 1) != 0) {
            // "abc" becomes "0abc", which parses to {0x0a, 0xbc}.
            s = "0" + s;
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                // Character.digit returns -1 for a non-hex character. The message quotes the text
                // as given, before trimming.
                throw new IllegalArgumentException("invalid hex string: " + hex);
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }

    /**
     * Reads the bytes as an unsigned big-endian number.
     *
     * @param data the bytes
     * @return the number, zero for null or empty
     */
    public static BigInteger byteArrayToBigInteger(byte[] data) {
        if (data == null || data.length == 0) {
            return BigInteger.ZERO;
        }
        // Signum 1 reads the top bit as magnitude, so {0xff} is 255 and not -1.
        return new BigInteger(1, data);
    }

    /**
     * Reads up to the last 8 bytes as a big-endian long.
     *
     * @param data the bytes
     * @return the value, 0 for null or empty
     */
    public static long byteArrayToLong(byte[] data) {
        return readBigEndian(data, 8);
    }

    /**
     * Reads up to the last 4 bytes as a big-endian int.
     *
     * @param data the bytes
     * @return the value, 0 for null or empty
     */
    public static int byteArrayToInt(byte[] data) {
        // The cast keeps the low 32 bits, so {0xff, 0xff, 0xff, 0xff} reads back as -1, the
        // inverse of intToBytes(-1).
        return (int) readBigEndian(data, 4);
    }

    /**
     * Reads up to the last 2 bytes as a big-endian short.
     *
     * @param data the bytes
     * @return the value, 0 for null or empty
     */
    public static short bytesToShort(byte[] data) {
        return (short) readBigEndian(data, 2);
    }

    private static long readBigEndian(byte[] data, int maxBytes) {
        if (data == null || data.length == 0) {
            return 0L;
        }
        long value = 0L;
        // Bytes before the last maxBytes are dropped, so {0x01, 0x00, 0x00} read as a short is 0.
        int start = Math.max(0, data.length - maxBytes);
        for (int i = start; i < data.length; i++) {
            // Masking with 0xffL stops a negative byte from sign-extending over the bits already
            // collected.
            value = (value << 8) | (data[i] & 0xffL);
        }
        return value;
    }

    /**
     * Writes an int as 4 big-endian bytes.
     *
     * @param value the value
     * @return 4 bytes
     */
    public static byte[] intToBytes(int value) {
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * Writes a long as 8 big-endian bytes.
     *
     * @param value the value
     * @return 8 bytes
     */
    public static byte[] longToBytes(long value) {
        byte[] out = new byte[8];
        for (int i = 7; i >= 0; i--) {
            out[i] = (byte) value;
            value >>>= 8;
        }
        return out;
    }

    /**
     * Decodes UTF-8 bytes.
     *
     * @param data the bytes
     * @return the string, "" for null
     */
    public static String byteArrayToString(byte[] data) {
        if (data == null) {
            return "";
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * Encodes a string as UTF-8.
     *
     * @param value the string
     * @return the bytes, empty for null
     */
    public static byte[] stringToByteArray(String value) {
        if (value == null) {
            return new byte[0];
        }
        return value.getBytes(StandardCharsets.UTF_8);
    }
}
