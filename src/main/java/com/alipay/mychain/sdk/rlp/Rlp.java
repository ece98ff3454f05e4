package com.alipay.mychain.sdk.rlp;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

/**
 * Recursive Length Prefix encoding, in the Ethereum layout.
 *
 * <p>A single byte below 0x80 is its own encoding; a byte string of up to 55 bytes is prefixed by
 * 0x80 + length; a longer string by 0xb7 + the size of its big-endian length, then that length.
 * Lists work the same way with the bases 0xc0 and 0xf7 over the concatenated encoded elements.
 * Numbers are written as minimal big-endian byte strings, so zero is the empty string.
 */
public class Rlp {

    private static final int OFFSET_SHORT_ITEM = 0x80;
    private static final int OFFSET_LONG_ITEM = 0xb7;
    private static final int OFFSET_SHORT_LIST = 0xc0;
    private static final int OFFSET_LONG_LIST = 0xf7;
    /**
     * Payloads of 0..55 bytes fit their length in the prefix byte itself; from 56 bytes on, the
     * length gets its own bytes.
     */
    private static final int SIZE_THRESHOLD = 56;

    private Rlp() {
    }

    /**
     * Encodes a byte string. Null is encoded like the empty string.
     *
     * @param data the payload
     * @return the encoded item
     */
    public static byte[] encodeElement(byte[] data) {
        if (data == null || data.length == 0) {
            // Null and empty both become the single byte 0x80, so a decoder cannot tell them
            // apart.
            return new byte[] {(byte) OFFSET_SHORT_ITEM};
        }
        // Only a lone byte below 0x80 stands for itself. The byte 0x80 becomes 0x81 0x80 so it
        // cannot be read as an empty string.
        if (data.length == 1 && (data[0] & 0xff) < OFFSET_SHORT_ITEM) {
            return new byte[] {data[0]};
        }
        // For example, a 300-byte payload gets the prefix 0xb9 0x01 0x2c.
        byte[] prefix = encodeLength(data.length, OFFSET_SHORT_ITEM, OFFSET_LONG_ITEM);
        byte[] out = new byte[prefix.length + data.length];
        System.arraycopy(prefix, 0, out, 0, prefix.length);
        System.arraycopy(data, 0, out, prefix.length, data.length);
        return out;
    }

    /**
     * Encodes a list from its already encoded elements.
     *
     * @param elements the encoded elements
     * @return the encoded list
     */
    public static byte[] encodeList(byte[]... elements) {
        int total = 0;
        for (byte[] element : elements) {
            // The elements are taken as already encoded, and this method adds only the list
            // prefix.
            total += element.length;
        }
        byte[] prefix = encodeLength(total, OFFSET_SHORT_LIST, OFFSET_LONG_LIST);
        byte[] out = new byte[prefix.length + total];
        System.arraycopy(prefix, 0, out, 0, prefix.length);
        int pos = prefix.length;
        for (byte[] element : elements) {
            System.arraycopy(element, 0, out, pos, element.length);
            pos += element.length;
        }
        return out;
    }

    /**
     * Encodes a list from its already encoded elements.
     *
     * @param elements the encoded elements
     * @return the encoded list
     */
    public static byte[] encodeList(List<byte[]> elements) {
        return encodeList(elements.toArray(new byte[0][]));
    }

    /**
     * Encodes a non-negative number as its minimal big-endian bytes; null and zero give the empty
     * string.
     *
     * @param value the number
     * @return the encoded item
     */
    public static byte[] encodeBigInteger(BigInteger value) {
        if (value == null || value.signum() == 0) {
            return encodeElement(null);
        }
        // toByteArray adds a sign byte, so 255 gives {0x00, 0xff}. Stripping leaves {0xff}, which
        // encodes as 0x81 0xff.
        return encodeElement(stripLeadingZeros(value.toByteArray()));
    }

    /**
     * Encodes a long as minimal big-endian bytes. A negative value is written as its 8-byte
     * two's-complement form, which ByteUtils.byteArrayToLong reads back unchanged.
     *
     * @param value the value
     * @return the encoded item
     */
    public static byte[] encodeLong(long value) {
        // Zero strips to empty and encodes as 0x80, while -1 keeps all 8 bytes and encodes as 0x88
        // followed by eight 0xff.
        return encodeElement(stripLeadingZeros(ByteUtils.longToBytes(value)));
    }

    /**
     * Encodes an int as minimal big-endian bytes. A negative value is written as its 4-byte
     * two's-complement form, which ByteUtils.byteArrayToInt reads back unchanged.
     *
     * @param value the value
     * @return the encoded item
     */
    public static byte[] encodeInt(int value) {
        return encodeElement(stripLeadingZeros(ByteUtils.intToBytes(value)));
    }

    /**
     * Encodes one byte as a one-byte string, so zero stays the single byte 0x00 and the decoded
     * payload always holds exactly that byte.
     *
     * @param value the byte
     * @return the encoded item
     */
    public static byte[] encodeByte(byte value) {
        // encodeByte(0) gives the single byte 0x00, whereas encodeInt(0) gives 0x80.
        return encodeElement(new byte[] {value});
    }

    /**
     * Encodes the UTF-8 bytes of a string; null gives the empty string.
     *
     * @param value the string
     * @return the encoded item
     */
    public static byte[] encodeString(String value) {
        return encodeElement(ByteUtils.stringToByteArray(value));
    }

    /**
     * Decodes every top-level element of the data into one list: for data holding one encoded
     * list, get(0) is that list. Items carry their payload; each nested list carries its own full
     * encoding as rlpData, and the returned list carries the whole input.
     *
     * @param data the encoded bytes
     * @return the decoded top-level elements
     */
    public static RlpList decode2(byte[] data) {
        RlpList result = new RlpList();
        decodeInto(data, 0, data.length, result);
        result.setRlpData(data);
        return result;
    }

    private static void decodeInto(byte[] data, int start, int end, RlpList out) {
        int pos = start;
        while (pos < end) {
            // The mask reads prefixes 0x80..0xff as unsigned, so they do not come out negative.
            int prefix = data[pos] & 0xff;
            if (prefix < OFFSET_SHORT_ITEM) {
                out.add(new RlpItem(new byte[] {data[pos]}));
                pos += 1;
            } else if (prefix <= OFFSET_LONG_ITEM) {
                // A prefix of 0x80..0xb7 gives a length of 0..55.
                int len = prefix - OFFSET_SHORT_ITEM;
                checkRange(pos + 1, len, end);
                out.add(new RlpItem(Arrays.copyOfRange(data, pos + 1, pos + 1 + len)));
                pos += 1 + len;
            } else if (prefix < OFFSET_SHORT_LIST) {
                // A prefix of 0xb8..0xbf gives 1..8 length bytes, and readLength accepts at most 4
                // of them.
                int lenOfLen = prefix - OFFSET_LONG_ITEM;
                int len = readLength(data, pos + 1, lenOfLen, end);
                int payload = pos + 1 + lenOfLen;
                checkRange(payload, len, end);
                out.add(new RlpItem(Arrays.copyOfRange(data, payload, payload + len)));
                pos = payload + len;
            } else {
                int payload;
                int len;
                if (prefix <= OFFSET_LONG_LIST) {
                    len = prefix - OFFSET_SHORT_LIST;
                    payload = pos + 1;
                } else {
                    int lenOfLen = prefix - OFFSET_LONG_LIST;
                    len = readLength(data, pos + 1, lenOfLen, end);
                    payload = pos + 1 + lenOfLen;
                }
                checkRange(payload, len, end);
                RlpList nested = new RlpList();
                decodeInto(data, payload, payload + len, nested);
                // A nested list's rlpData includes its own prefix, so it can be decoded again on
                // its own.
                nested.setRlpData(Arrays.copyOfRange(data, pos, payload + len));
                out.add(nested);
                pos = payload + len;
            }
        }
    }

    private static int readLength(byte[] data, int pos, int lenOfLen, int end) {
        if (lenOfLen > 4) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "rlp length too large");
        }
        checkRange(pos, lenOfLen, end);
        long len = ByteUtils.byteArrayToLong(Arrays.copyOfRange(data, pos, pos + lenOfLen));
        // Four length bytes can hold up to 0xffffffff, which is beyond int range.
        if (len > Integer.MAX_VALUE) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "rlp length too large");
        }
        return (int) len;
    }

    private static void checkRange(int pos, int len, int end) {
        // Adding as long keeps a huge len from wrapping around and slipping under end.
        if (len < 0 || (long) pos + len > end) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "rlp data truncated: need " + len + " bytes at offset " + pos + ", limit " + end);
        }
    }

    private static byte[] encodeLength(int length, int shortOffset, int longOffset) {
        if (length < SIZE_THRESHOLD) {
            return new byte[] {(byte) (shortOffset + length)};
        }
        byte[] lenBytes = stripLeadingZeros(ByteUtils.intToBytes(length));
        byte[] out = new byte[1 + lenBytes.length];
        // For example, a list of 300 payload bytes starts 0xf9 0x01 0x2c.
        out[0] = (byte) (longOffset + lenBytes.length);
        System.arraycopy(lenBytes, 0, out, 1, lenBytes.length);
        return out;
    }

    private static byte[] stripLeadingZeros(byte[] data) {
        int i = 0;
        while (i < data.length && data[i] == 0) {
            i++;
        }
        // An all-zero input returns an empty array.
        return Arrays.copyOfRange(data, i, data.length);
    }
}
