/*
 * Response to a pre-reset public key transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class PreResetPubKeyResponse extends TransactionReceiptResponse {

    public PreResetPubKeyResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_PRE_RESET_PUB_KEY);
    }

}
