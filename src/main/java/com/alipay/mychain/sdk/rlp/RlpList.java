package com.alipay.mychain.sdk.rlp;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The type Rlp list.
 */
public class RlpList extends ArrayList<RlpElement> implements RlpElement {
    /**
     * The constant EMPTY_BYTE_ARRAY.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    /**
     * Stays null until setRlpData is called; the element list itself does not fill it in.
     */
    private byte[] rlpData;

    @Override
    public byte[] getRlpData() {
        // Before setRlpData, or after setting null or empty data, the shared empty array is
        // returned instead.
        if (ArrayUtils.isEmpty(rlpData)) {
            return EMPTY_BYTE_ARRAY;
        }
        return rlpData;
    }

    /**
     * Sets rlp data.
     *
     * @param rlpData the rlp data
     */
    public void setRlpData(byte[] rlpData) {
        this.rlpData = rlpData;
    }
}
