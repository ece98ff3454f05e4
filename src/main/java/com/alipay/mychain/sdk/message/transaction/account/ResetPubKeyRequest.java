/*
 * Builds a TX_RESET_PUB_KEY transaction that replaces an account's public-key table. The account
 * is both sender and recipient, and the RLP-encoded AuthMap is the data. isValid runs its checks
 * in order and returns on the first failure. complete fills the inherited transaction and then
 * calls the parent's complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

public class ResetPubKeyRequest extends AbstractTransactionRequest {
    private Identity acctId; // 账户Identity
    private AuthMap authMap; // 新的公钥权限表

    public ResetPubKeyRequest(Identity acctId, AuthMap authMap) {
        super(MessageType.MSG_TYPE_TX_REQ_RESET_PUB_KEY);
        this.acctId = acctId;
        this.authMap = authMap;
    }

    public ResetPubKeyRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_RESET_PUB_KEY);
    }

    public Identity getAcctId() {
        return acctId;
    }

    public AuthMap getAuthMap() {
        return authMap;
    }

    @Override
    public boolean isValid() {
        if (!super.isValid()) {
            return false;
        } else if (acctId == null
                || acctId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())) {
            return false;
        } else if (authMap != null ){
            return authMap.getAuthMap() != null && !authMap.getAuthMap().isEmpty()
                    && authMap.isValid();
        } else {
            return false;
        }
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_RESET_PUB_KEY);
        tx.setFrom(this.acctId);
        tx.setTo(this.acctId);
        // toRlp is called on authMap directly, so authMap must be non-null here. A passing isValid
        // ensures this.
        tx.setData(authMap.toRlp());
        super.complete();
    }
}
