package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

/**
 * Request that reads a contract's access control bits (a TX_GET_ACL transaction from an account to
 * the contract); the receipt output holds the bits.
 */
public class GetContractAccessControlRequest extends AbstractTransactionRequest {

    /**
     * Only the message type is fixed here; this class adds no fields, checks or completion.
     */
    public GetContractAccessControlRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_GET_CONTRACT_ACL);
    }
}
