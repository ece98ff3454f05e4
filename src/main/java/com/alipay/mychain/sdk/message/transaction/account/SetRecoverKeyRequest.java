/*
 * Builds a TX_SET_RECOVER_KEY transaction that stores a recovery public key for an account, which
 * is both sender and recipient. isValid needs a non-null, non-zero identity and a key whose value
 * bytes are present. complete writes the raw key bytes as data and then calls the parent's
 * complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

import org.apache.commons.lang3.ArrayUtils;

public class SetRecoverKeyRequest extends AbstractTransactionRequest {
    private Identity acctId; // 链上账户Identity
    private PublicKey recoverPubKey; // 找回公钥

    public SetRecoverKeyRequest(Identity acctId, PublicKey recoverPubKey) {
        super(MessageType.MSG_TYPE_TX_REQ_SET_RECOVERY_KEY);
        this.acctId = acctId;
        this.recoverPubKey = recoverPubKey;
    }

    public SetRecoverKeyRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_SET_RECOVERY_KEY);
    }

    public Identity getAcctId() {
        return acctId;
    }

    public PublicKey getRecoverPubKey() {
        return recoverPubKey;
    }

    @Override
    public boolean isValid() {
        // ArrayUtils.isNotEmpty fails both a null value array and one of length zero, so an empty
        // key never reaches complete.
        return super.isValid() && this.acctId != null
                && !this.acctId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && recoverPubKey != null && ArrayUtils.isNotEmpty(this.recoverPubKey.getValue());
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_SET_RECOVER_KEY);
        tx.setFrom(this.acctId);
        tx.setTo(this.acctId);
        // The key's raw bytes are the whole data, with no encoding around them, unlike the RLP
        // form in ResetPubKeyRequest.
        tx.setData(this.recoverPubKey.getValue());
        super.complete();
    }
}
