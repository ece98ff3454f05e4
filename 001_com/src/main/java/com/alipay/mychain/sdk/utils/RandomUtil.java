package com.alipay.mychain.sdk.utils;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Random numbers for transaction nonces.
 */
public class RandomUtil {

    private static final SecureRandom RANDOM = new SecureRandom();

    private RandomUtil() {
    }

    /**
     * Mixes a seed with fresh random bits. The result is non-negative and fits in a signed long,
     * so it can be read back with longValue().
     *
     * @param seed the seed, for example a timestamp plus a hash code
     * @return a random non-negative number below 2^63
     */
    public static BigInteger randomize(long seed) {
        // SplitMix64 finaliser over the seed, xor-ed with secure random bits so equal seeds still
        // give different nonces.
        long z = seed + 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        long mixed = (z ^ RANDOM.nextLong()) & Long.MAX_VALUE;
        return BigInteger.valueOf(mixed);
    }
}
