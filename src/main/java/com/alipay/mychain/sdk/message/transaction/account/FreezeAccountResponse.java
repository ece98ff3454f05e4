/*
 * Response to a freeze-account transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class FreezeAccountResponse extends TransactionReceiptResponse {

    public FreezeAccountResponse(){
        super(MessageType.MSG_TYPE_TX_RESP_FREEZE_ACCOUNT);
    }

}
