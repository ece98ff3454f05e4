/*
 * Response to a set-recovery-key transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class SetRecoverKeyResponse extends TransactionReceiptResponse {

    public SetRecoverKeyResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_SET_RECOVERY_KEY);
    }

}
