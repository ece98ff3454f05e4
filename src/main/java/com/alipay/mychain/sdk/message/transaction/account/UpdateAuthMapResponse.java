/*
 * Receipt response bound to the update-auth-map response message type; its fields and encoding all
 * come from TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for an update-auth-map transaction request.
 */
public class UpdateAuthMapResponse extends TransactionReceiptResponse {

    public UpdateAuthMapResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_UPDATE_AUTH_MAP);
    }

}
