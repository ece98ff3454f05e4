/*
 * Receipt response bound to the confidential transaction response message type; its fields and
 * encoding all come from TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.confidential;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for a confidential transaction request.
 */
public class ConfidentialResponse extends TransactionReceiptResponse {

    public ConfidentialResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX);
    }

}
