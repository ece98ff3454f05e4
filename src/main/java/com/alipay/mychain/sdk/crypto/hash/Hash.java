package com.alipay.mychain.sdk.crypto.hash;

import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.Arrays;

/**
 * A hash value (usually 32 bytes). Two hashes are equal when their bytes are equal, and they
 * order as unsigned big-endian numbers (shorter first when one is a prefix of the other).
 */
public class Hash implements Comparable<Hash> {

    /**
     * The default size in bytes.
     */
    private static final int LENGTH = 32;

    /**
     * 32 zero bytes.
     */
    public static final Hash ZERO = new Hash();

    /**
     * The bytes; shared with callers of getValue.
     */
    protected byte[] value;

    /**
     * Instantiates a hash of 32 zero bytes.
     */
    public Hash() {
        this.value = new byte[LENGTH];
    }

    /**
     * Instantiates a hash over the given bytes, kept as given.
     *
     * @param value the bytes
     */
    public Hash(byte[] value) {
        this.value = value;
    }

    /**
     * Instantiates a hash from hex text (an optional 0x prefix is accepted).
     *
     * @param hex the hex text
     */
    public Hash(String hex) {
        this.value = ByteUtils.hexStringToBytes(hex);
    }

    /**
     * Gets the bytes.
     *
     * @return the bytes
     */
    public byte[] getValue() {
        return value;
    }

    /**
     * Gets the bytes (same array as getValue).
     *
     * @return the bytes
     */
    public byte[] getData() {
        return value;
    }

    /**
     * Lower-case hex of the bytes, without a prefix.
     *
     * @return the hex text
     */
    public String hexStrValue() {
        return ByteUtils.toHexString(value);
    }

    @Override
    public int compareTo(Hash other) {
        byte[] a = value;
        byte[] b = other.value;
        int n = Math.min(a.length, b.length);
        for (int i = 0; i < n; i++) {
            // Bytes are masked so they compare as unsigned: 0x80 sorts after 0x7f, not before it
            // as a signed byte would.
            int x = a[i] & 0xff;
            int y = b[i] & 0xff;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        // When the common bytes are equal, the shorter hash sorts first, so {0x01} comes before
        // {0x01, 0x00}. The result is zero only when lengths and bytes match, which is consistent
        // with equals.
        return Integer.compare(a.length, b.length);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Hash)) {
            return false;
        }
        return Arrays.equals(value, ((Hash) o).value);
    }

    @Override
    public int hashCode() {
        // The hash code comes from the content. Because getValue shares the array, changing its
        // bytes changes the hash code, so a Hash used as a map key must not be modified.
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return hexStrValue();
    }
}
