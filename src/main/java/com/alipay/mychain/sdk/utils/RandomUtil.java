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
        // XOR with random bits means the seed alone does not fix the result. Masking clears the
        // sign bit, giving 0..2^63-1.
        return BigInteger.valueOf((seed ^ RANDOM.nextLong()) & Long.MAX_VALUE);
    }
}
