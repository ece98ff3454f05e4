package com.alipay.mychain.sdk.api.env;

/**
 * Timings of the request and transaction paths, all in milliseconds.
 */
public class RequestOption {

    /**
     * How long a request waits for its answer.
     */
    private Integer sendRequestTimeoutMs = 10000;

    /**
     * Interval between two queries of a transaction's receipt.
     */
    private Integer queryReceiptIntervalMs = 500;

    /**
     * How long a transaction's receipt is polled for before the transaction is answered with a
     * timeout.
     */
    private Integer queryReceiptTimeoutMs = 30000;

    public Integer getSendRequestTimeoutMs() {
        return sendRequestTimeoutMs;
    }

    /**
     * With the defaults a receipt is asked for about 30000 / 500 = 60 times.
     */
    public Integer getQueryReceiptIntervalMs() {
        return queryReceiptIntervalMs;
    }

    /**
     * The only setter; the two timeouts always keep their 10000 and 30000 ms defaults.
     */
    public void setQueryReceiptIntervalMs(Integer queryReceiptIntervalMs) {
        this.queryReceiptIntervalMs = queryReceiptIntervalMs;
    }

    public Integer getQueryReceiptTimeoutMs() {
        return queryReceiptTimeoutMs;
    }
}
