/*
 * Holds a sender and a target account and requires both to be set and non-zero. complete writes
 * them onto the base transaction with the unfreeze-account type and then runs the base completion.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

/**
 * Request for an unfreeze-account transaction from one account to a frozen target. It carries no
 * data and no value.
 */
public class UnFreezeAccountRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity to;

    public UnFreezeAccountRequest(Identity from, Identity to) {
        super(MessageType.MSG_TYPE_TX_REQ_UNFREEZE_ACCOUNT);
        this.from = from;
        this.to = to;
    }

    /**
     * Both identities stay null here, so isValid returns false for an instance built this way.
     */
    public UnFreezeAccountRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_UNFREEZE_ACCOUNT);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && to != null && !to.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        // Only the type, sender and receiver are set here; value and data are left as they are on
        // the base transaction.
        tx.setTxType(TransactionType.TX_UNFREEZE_ACCOUNT_CONTRACT);
        tx.setFrom(from);
        tx.setTo(to);
        super.complete();
    }
}
