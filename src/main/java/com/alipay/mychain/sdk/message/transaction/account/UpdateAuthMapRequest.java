package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.AuthMap;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

/**
 * Request that updates entries of an account's auth map: each key in the given map gets the given
 * weight (a weight of 0 removes the key), keys not named stay as they are. The account is both
 * sender and receiver, and the map travels RLP-encoded as the transaction data.
 */
public class UpdateAuthMapRequest extends AbstractTransactionRequest {
    private Identity acctId;
    private AuthMap authMap;

    public UpdateAuthMapRequest(Identity acctId, AuthMap authMap) {
        super(MessageType.MSG_TYPE_TX_REQ_UPDATE_AUTH_MAP);
        this.acctId = acctId;
        this.authMap = authMap;
    }

    public UpdateAuthMapRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_UPDATE_AUTH_MAP);
    }

    @Override
    public boolean isValid() {
        // A null or zero account fails, and so does a null map or one with no entries.
        return super.isValid() && acctId != null
                && !acctId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && authMap != null && authMap.getAuthMap() != null && !authMap.getAuthMap().isEmpty();
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_UPDATE_AUTH_MAP);
        // The account changes its own map, so it is both sender and receiver.
        tx.setFrom(this.acctId);
        tx.setTo(this.acctId);
        // Entries with weight 0 stay in the encoded map; they are what removes a key.
        tx.setData(authMap.toRlp());
        super.complete();
    }
}
