package com.alipay.mychain.sdk.common;

import java.math.BigInteger;

/**
 * Shared constants.
 */
public final class Contants {

    /**
     * Block number that stands for "the latest block" (a local transaction runs against the state
     * of the latest block). It is the largest non-negative long, a number no real block reaches.
     */
    public static final BigInteger LATEST_BLOCK_NUMBER = BigInteger.valueOf(Long.MAX_VALUE);

    /**
     * Private, so the class only holds constants and is never instantiated.
     */
    private Contants() {
    }
}
