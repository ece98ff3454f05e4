package com.alipay.mychain.sdk.bloom;

import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;

import java.util.BitSet;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The 2048-bit log bloom of a block header, in the Ethereum layout: a key sets three bits, each
 * taken from a pair of bytes of Keccak-256(key) (bytes 0-1, 2-3, 4-5, big-endian, modulo 2048).
 * Bit i lives in byte 255 - i / 8 of the 256-byte bloom, at position i % 8.
 */
public class BloomFilter {

    /**
     * The size of a bloom in bytes.
     */
    private static final int BLOOM_BYTES = 256;

    /**
     * 2048 bits. It is a power of two, so bitIndexes can reduce with the mask BLOOM_BITS - 1
     * instead of a modulo.
     */
    private static final int BLOOM_BITS = BLOOM_BYTES * 8;

    /**
     * Bits set per key, one for each 2-byte pair taken from the front of the hash.
     */
    private static final int HASH_BITS = 3;

    private final BitSet bitSet;

    /**
     * Instantiates an empty bloom.
     */
    public BloomFilter() {
        // The size is only a hint, since BitSet grows. Indexes from bitIndexes never exceed 2047.
        this.bitSet = new BitSet(BLOOM_BITS);
    }

    /**
     * Instantiates a bloom from the 256 bytes of a block header's log bloom. A header without a
     * bloom (null or empty) gives an empty bloom.
     *
     * @param bloomBits the bloom bytes
     */
    public BloomFilter(byte[] bloomBits) {
        // BitSet.valueOf is little-endian, so reversing the bytes maps bit i to byte 255 - i / 8.
        byte[] reversed = bloomBits == null ? new byte[0] : bloomBits.clone();
        ArrayUtils.reverse(reversed);
        this.bitSet = BitSet.valueOf(reversed);
    }

    /**
     * Gets the bits. An empty bloom has length() 0.
     *
     * @return the bit set
     */
    public BitSet getBitSet() {
        return bitSet;
    }

    /**
     * Adds a key (a raw identity or a topic hash).
     *
     * @param key the key bytes
     */
    public void add(byte[] key) {
        for (int index : bitIndexes(key)) {
            bitSet.set(index);
        }
    }

    /**
     * Tells whether the key may have been added: false means it surely was not.
     *
     * @param key the key bytes
     * @return true when all three bits of the key are set
     */
    public boolean contains(byte[] key) {
        for (int index : bitIndexes(key)) {
            if (!bitSet.get(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gets the 256 bloom bytes, as a block header carries them.
     *
     * @return the bloom bytes
     */
    public byte[] getData() {
        // toByteArray drops trailing zero bytes, so it may be shorter than 256. The missing bytes
        // leave the front of out at zero.
        byte[] little = bitSet.toByteArray();
        byte[] out = new byte[BLOOM_BYTES];
        for (int i = 0; i < little.length && i < BLOOM_BYTES; i++) {
            out[BLOOM_BYTES - 1 - i] = little[i];
        }
        return out;
    }

    /**
     * Always Keccak, whatever hash type is configured in HashFactory.
     */
    private static int[] bitIndexes(byte[] key) {
        byte[] hash = HashFactory.getHash(HashTypeEnum.Keccak).hash(key);
        int[] indexes = new int[HASH_BITS];
        for (int i = 0; i < HASH_BITS; i++) {
            // For example, hash bytes 0x12 0x34 give 0x1234 = 4660, and the mask leaves 4660 - 2 *
            // 2048 = 564.
            indexes[i] = (((hash[2 * i] & 0xff) << 8) | (hash[2 * i + 1] & 0xff)) & (BLOOM_BITS - 1);
        }
        return indexes;
    }
}
