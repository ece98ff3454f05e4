package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for a get-contract-access-control transaction request. The receipt
 * output holds the contract's acl bits as a big-endian number.
 */
public class GetContractAccessControlResponse extends TransactionReceiptResponse {

    /**
     * Callers read the acl bits from the receipt output as a big-endian number.
     */
    public GetContractAccessControlResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_GET_CONTRACT_ACL);
    }
}
