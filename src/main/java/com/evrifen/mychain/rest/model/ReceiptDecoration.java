package com.evrifen.mychain.rest.model;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * A transaction receipt together with the hash of its transaction. An asynchronous call is
 * answered with the hash alone; the other fields are filled once the receipt is known.
 */
@Data
public class ReceiptDecoration implements Serializable {

    /**
     * Pinned serial version. An answer carrying only the hash leaves result at its default 0, the
     * success value, so 0 alone does not prove the transaction succeeded.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Transaction hash (hex).
     */
    private String hash;

    /**
     * Transaction output (Base64 in JSON).
     */
    private byte[] output;

    /**
     * Execution result; 0 means success.
     */
    private long result;

    /**
     * Gas used.
     */
    private long gasUsed;

    /**
     * Transaction logs; each one a log object {to, topics, logData}.
     */
    private List<Object> logs;

    /**
     * Height of the block holding the transaction.
     */
    private long blockNumber;
}
