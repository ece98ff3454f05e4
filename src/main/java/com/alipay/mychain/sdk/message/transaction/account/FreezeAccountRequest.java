/*
 * Builds a TX_FREEZE_ACCOUNT_CONTRACT transaction from one identity to another. This class sets no
 * data or value. isValid rejects a null or zero identity on either side. complete writes the pair
 * into the inherited transaction and then calls the parent's complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

public class FreezeAccountRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity to;
    public FreezeAccountRequest(Identity from, Identity to) {
        super(MessageType.MSG_TYPE_TX_REQ_FREEZE_ACCOUNT);
        this.from = from;
        this.to = to;
    }

    public FreezeAccountRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_FREEZE_ACCOUNT);
    }

    public Identity getFrom() {
        return from;
    }

    public Identity getTo() {
        return to;
    }

    @Override
    public boolean isValid() {
        // The && order runs each null test before hexStrValue, so a missing identity returns false
        // instead of throwing.
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && to != null && !to.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_FREEZE_ACCOUNT_CONTRACT);
        tx.setFrom(from);
        tx.setTo(to);
        super.complete();
    }
}
