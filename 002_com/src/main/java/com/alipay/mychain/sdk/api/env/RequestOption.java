package com.alipay.mychain.sdk.api.env;

/**
 * Timings of the request and transaction paths, all in milliseconds.
 */
public class RequestOption {

    /**
     * 请求超时时间，默认10000
     */
    private Integer sendRequestTimeoutMs = 10000;

    /**
     * 查询交易收据的间隔，默认500
     */
    private Integer queryReceiptIntervalMs = 500;

    /**
     * 等待交易收据的最长时间，默认30000
     */
    private Integer queryReceiptTimeoutMs = 30000;

    public Integer getSendRequestTimeoutMs() {
        return sendRequestTimeoutMs;
    }

    public void setSendRequestTimeoutMs(Integer sendRequestTimeoutMs) {
        this.sendRequestTimeoutMs = sendRequestTimeoutMs;
    }

    public Integer getQueryReceiptIntervalMs() {
        return queryReceiptIntervalMs;
    }

    public void setQueryReceiptIntervalMs(Integer queryReceiptIntervalMs) {
        this.queryReceiptIntervalMs = queryReceiptIntervalMs;
    }

    /**
     * How long a transaction's receipt is polled for before the transaction is answered with a
     * timeout.
     */
    public Integer getQueryReceiptTimeoutMs() {
        return queryReceiptTimeoutMs;
    }

    public void setQueryReceiptTimeoutMs(Integer queryReceiptTimeoutMs) {
        this.queryReceiptTimeoutMs = queryReceiptTimeoutMs;
    }
}
