/*
 * Response to a reset public key transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class ResetPubKeyResponse extends TransactionReceiptResponse {

    public ResetPubKeyResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_RESET_PUB_KEY);
    }

}
