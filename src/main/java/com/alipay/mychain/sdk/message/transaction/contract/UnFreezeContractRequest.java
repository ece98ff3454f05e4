/*
 * Builds an unfreeze-contract transaction from a sender and a contract identity. isValid requires
 * both to be set and to differ from Identity.ZERO, and complete writes the type, sender and
 * receiver into the request's Transaction before the base class finishes it.
 */
package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

/**
 * Request for an unfreeze-contract transaction from an account to a contract. It carries no data and no value.
 */
public class UnFreezeContractRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity contractId;

    public UnFreezeContractRequest(Identity from, Identity contractId) {
        super(MessageType.MSG_TYPE_TX_REQ_UNFREEZE_CONTRACT);
        this.from = from;
        this.contractId = contractId;
    }

    /**
     * With this constructor both identities stay null, so isValid returns false.
     */
    public UnFreezeContractRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_UNFREEZE_CONTRACT);
    }

    @Override
    public boolean isValid() {
        // The base checks run first, and a null identity ends the chain before hexStrValue is
        // called on it.
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && contractId != null && !contractId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void complete() {
        // The fields are filled before super.complete(), so the base class finishes a transaction
        // that already has its type, sender and receiver.
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT);
        tx.setFrom(from);
        tx.setTo(contractId);
        super.complete();
    }
}
