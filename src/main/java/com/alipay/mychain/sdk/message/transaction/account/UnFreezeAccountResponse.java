/*
 * Receipt response bound to the unfreeze-account response message type; its fields and encoding
 * all come from TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for an unfreeze-account transaction request.
 */
public class UnFreezeAccountResponse extends TransactionReceiptResponse {

    public UnFreezeAccountResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_ACCOUNT);
    }

}
