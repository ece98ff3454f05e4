package com.alipay.mychain.sdk.domain.privacy;

import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * The encrypted amount of a commitment, as the native library returns it: an RLP list [encrypted
 * value, encrypted blind]. The two parts are what PedersenCommitment.getDecryptedValue and
 * getDecryptedBlind take.
 */
public class EncResult {

    private final byte[] valueEnc;

    private final byte[] blindEnc;

    /**
     * @param nativeBytes the RLP list [encrypted value, encrypted blind]
     */
    public EncResult(byte[] nativeBytes) {
        // The first decoded item must be the list itself, or the cast throws. Only parts 0 and 1
        // are read, and anything after them is ignored.
        RlpList parts = (RlpList) Rlp.decode2(nativeBytes).get(0);
        this.valueEnc = parts.get(0).getRlpData();
        this.blindEnc = parts.get(1).getRlpData();
    }

    public byte[] getValueEnc() {
        return valueEnc;
    }

    public byte[] getBlindEnc() {
        return blindEnc;
    }
}
