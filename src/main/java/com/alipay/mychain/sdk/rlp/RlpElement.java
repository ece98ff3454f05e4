package com.alipay.mychain.sdk.rlp;

import java.io.Serializable;

/**
 * The interface Rlp element.
 */
public interface RlpElement extends Serializable {
    /**
     * Gets rlp data.
     *
     * @return the rlp data
     */
    byte[] getRlpData();
}
