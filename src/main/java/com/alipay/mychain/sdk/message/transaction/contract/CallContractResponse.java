package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;

/**
 * Receipt response returned for a call-contract transaction request.
 */
public class CallContractResponse extends TransactionReceiptResponse {

    /**
     * The response type passed up pairs this receipt with the call-contract request.
     */
    public CallContractResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL);
    }

}
