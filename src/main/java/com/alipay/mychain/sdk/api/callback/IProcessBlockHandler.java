package com.alipay.mychain.sdk.api.callback;

import java.math.BigInteger;

/**
 * Keeps the progress of a reliable topic listener: the highest block whose receipts were already
 * scanned. The caller implements it, for example backed by its own storage, so a restarted
 * listener resumes where it stopped.
 */
public interface IProcessBlockHandler {

    /**
     * @return the number of the last processed block
     */
    BigInteger getProcessedBlock();

    /**
     * Called after the blocks up to blockNumber were scanned and their events delivered.
     *
     * @param blockNumber the new last processed block
     */
    void updateProcessedBlock(BigInteger blockNumber);
}
