/*
 * Pairs an account with new key bytes. isValid checks that the account is set and non-zero and
 * that the key is non-empty. complete builds an update-encryption-key transaction from the account
 * to itself and then runs the base completion.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Request that replaces an account's encryption key. The account is both sender and receiver, and
 * the raw key bytes are the transaction data.
 */
public class UpdateEncryptionKeyRequest extends AbstractTransactionRequest {
    private Identity acctId;
    private byte[] encryptionKey;

    public UpdateEncryptionKeyRequest(Identity acctId, byte[] encryptionKey) {
        super(MessageType.MSG_TYPE_TX_REQ_UPDATE_ENCRYPTION_KEY);
        this.acctId = acctId;
        // The constructor keeps the caller's array itself rather than a copy.
        this.encryptionKey = encryptionKey;
    }

    public UpdateEncryptionKeyRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_UPDATE_ENCRYPTION_KEY);
    }

    @Override
    public boolean isValid() {
        // ArrayUtils.isNotEmpty is false for both null and zero-length arrays, so either form of a
        // missing key fails the check.
        return super.isValid() && acctId != null
                && !acctId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && ArrayUtils.isNotEmpty(encryptionKey);
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_UPDATE_ENCRYPTION_KEY);
        tx.setFrom(this.acctId);
        tx.setTo(this.acctId);
        // The key bytes go into the data field unchanged, with no RLP wrapping.
        tx.setData(this.encryptionKey);
        super.complete();
    }
}
