package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.Arrays;

/**
 * A public key as the chain stores it (the encoded key bytes). Equal bytes mean equal keys, so it
 * can be kept in sets and used as a map key.
 */
public class PublicKey {

    private byte[] value;

    /**
     * Instantiates an empty public key.
     */
    public PublicKey() {
        this.value = new byte[0];
    }

    /**
     * Instantiates a public key over the given bytes.
     *
     * @param value the key bytes
     */
    public PublicKey(byte[] value) {
        // The array is kept as given, not copied, so later changes by the caller also change this
        // key's equality and hash code.
        this.value = value;
    }

    /**
     * Instantiates a public key from hex text (an optional 0x prefix is accepted).
     *
     * @param hex the hex text
     */
    public PublicKey(String hex) {
        this.value = ByteUtils.hexStringToBytes(hex);
    }

    /**
     * Gets the key bytes.
     *
     * @return the bytes
     */
    public byte[] getValue() {
        // Returns the internal array. Changing it changes equals and hashCode, so a key already
        // held in a set or map can no longer be found.
        return value;
    }

    /**
     * Lower-case hex of the key bytes, without a prefix.
     *
     * @return the hex text
     */
    public String hexStrValue() {
        return ByteUtils.toHexString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PublicKey)) {
            return false;
        }
        // Compares array contents, so two keys built from the same hex are equal.
        return Arrays.equals(value, ((PublicKey) o).value);
    }

    @Override
    public int hashCode() {
        // Uses the same contents as equals, so equal keys always hash alike.
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        return hexStrValue();
    }
}
