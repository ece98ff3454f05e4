/*
 * Response to an asset-issue transaction. It only fixes the message type and takes receipt
 * handling from its parent.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

public class IssueAssetsResponse extends TransactionReceiptResponse {

    public IssueAssetsResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_ASSETS_ISSUE);
    }

}
