package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

/**
 * Request that reads a contract's access control bits. The transaction goes from an account to
 * the contract and carries no data; the receipt output holds the bits (see
 * GetContractAccessControlResponse).
 */
public class GetContractAccessControlRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity contractId;

    public GetContractAccessControlRequest(Identity from, Identity contractId) {
        super(MessageType.MSG_TYPE_TX_REQ_GET_CONTRACT_ACL);
        this.from = from;
        this.contractId = contractId;
    }

    public GetContractAccessControlRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_GET_CONTRACT_ACL);
    }

    public Identity getFrom() {
        return from;
    }

    public Identity getContractId() {
        return contractId;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && contractId != null && !contractId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_GET_ACL);
        tx.setFrom(from);
        tx.setTo(contractId);
        super.complete();
    }
}
