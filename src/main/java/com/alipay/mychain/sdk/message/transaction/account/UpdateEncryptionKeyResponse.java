/*
 * Receipt response bound to the update-encryption-key response message type; its fields and
 * encoding all come from TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for an update-encryption-key transaction request.
 */
public class UpdateEncryptionKeyResponse extends TransactionReceiptResponse {

    public UpdateEncryptionKeyResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_UPDATE_ENCRYPTION_KEY);
    }

}
