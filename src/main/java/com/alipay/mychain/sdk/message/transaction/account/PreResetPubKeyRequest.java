/*
 * Builds a TX_PRE_RESET_PUB_KEY transaction for a single account, which is both sender and
 * recipient. This class sets no data or value. isValid requires the identity to be non-null and
 * not the zero identity. complete fills the inherited transaction and then calls the parent's
 * complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

public class PreResetPubKeyRequest extends AbstractTransactionRequest {
    private Identity acctId; // 账户Identity

    public PreResetPubKeyRequest(Identity acctId) {
        super(MessageType.MSG_TYPE_TX_REQ_PRE_RESET_PUB_KEY);
        this.acctId = acctId;
    }

    public PreResetPubKeyRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_PRE_RESET_PUB_KEY);
    }

    public Identity getAcctId() {
        return acctId;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && this.acctId != null
                && !this.acctId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_PRE_RESET_PUB_KEY);
        // The one identity fills both from and to, as in ResetPubKeyRequest and
        // SetRecoverKeyRequest.
        tx.setFrom(this.acctId);
        tx.setTo(this.acctId);
        super.complete();
    }
}
