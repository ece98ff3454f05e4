/*
 * Receipt response bound to the transfer-balance response message type; its fields and encoding
 * all come from TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for a transfer-balance transaction request.
 */
public class TransferBalanceResponse extends TransactionReceiptResponse {

    public TransferBalanceResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_TRANS_BALANCE);
    }

}
