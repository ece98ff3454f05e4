package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

/**
 * Request that sets a contract's access control bits (a TX_SET_ACL transaction from an account to
 * the contract, whose data is the RLP list [acl]).
 */
public class SetContractAccessControlRequest extends AbstractTransactionRequest {

    /**
     * Only the set-acl message type is fixed here; this class adds no fields or checks.
     */
    public SetContractAccessControlRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_SET_CONTRACT_ACL);
    }
}
