/*
 * Response to a deposit-envelope request. It adds no fields and fixes only the message type,
 * leaving all receipt parsing to TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class DepositEnvelopeResponse extends TransactionReceiptResponse {

    public DepositEnvelopeResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_DEPOSIT_ENVELOPE);
    }

}
