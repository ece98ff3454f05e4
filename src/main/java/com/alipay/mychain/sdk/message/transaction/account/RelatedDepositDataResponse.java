/*
 * Response to a related deposit-data transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class RelatedDepositDataResponse extends TransactionReceiptResponse {

    public RelatedDepositDataResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_RELATED_DEPOSIT_DATA);
    }
}
