/*
 * Tags a set-contract-access-control receipt with its own response type; every receipt field is
 * read by TransactionReceiptResponse.
 */
package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for a set-contract-access-control transaction request.
 */
public class SetContractAccessControlResponse extends TransactionReceiptResponse {

    public SetContractAccessControlResponse() {
        // The type passed up is the code a decoder matches against a message header.
        super(MessageType.MSG_TYPE_TX_RESP_SET_CONTRACT_ACL);
    }

}
