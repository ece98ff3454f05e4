package com.alipay.mychain.sdk.rlp;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The type Rlp item.
 */
public class RlpItem implements RlpElement {

    /**
     * The constant EMPTY_BYTE_ARRAY.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    private final byte[] rlpData;

    /**
     * Instantiates a new Rlp item.
     *
     * @param rlpData the rlp data
     */
    public RlpItem(byte[] rlpData) {
        this.rlpData = rlpData;
    }

    @Override
    public byte[] getRlpData() {
        // Null and zero-length data both come back as the shared empty array, so callers never
        // receive null.
        if (ArrayUtils.isEmpty(rlpData)) {
            return EMPTY_BYTE_ARRAY;
        }
        return rlpData;
    }
}
