/*
 * Response to an asset-redeem transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class RedeemAssetsResponse extends TransactionReceiptResponse {

    public RedeemAssetsResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_ASSETS_REDEEM);
    }

}
