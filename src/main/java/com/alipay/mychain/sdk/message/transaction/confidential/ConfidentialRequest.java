package com.alipay.mychain.sdk.message.transaction.confidential;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Confidential transaction: an inner transaction sealed in an envelope for the node's TEE (for
 * example the RLP of a completed and signed request, encrypted with an envelope cipher). The outer
 * transaction is an encryption-envelope transaction from the sender to itself whose data is the
 * sealed envelope.
 */
public class ConfidentialRequest extends AbstractTransactionRequest {
    private Identity from;
    private byte[] envelope;

    public ConfidentialRequest(Identity from, byte[] envelope) {
        super(MessageType.MSG_TYPE_TX_REQ_CONFIDENTIAL_TX);
        this.from = from;
        this.envelope = envelope;
    }

    public ConfidentialRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_CONFIDENTIAL_TX);
    }

    @Override
    public boolean isValid() {
        // Fails for a null or zero sender, or for a null or empty envelope.
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && ArrayUtils.isNotEmpty(envelope);
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_ENCRYPTION_ENVELOPE);
        tx.setFrom(this.from);
        // The outer transaction goes back to the sender; the real target travels inside the sealed
        // envelope.
        tx.setTo(this.from);
        // The envelope is used as given, so it must already be sealed when this request is built.
        tx.setData(this.envelope);
        super.complete();
    }
}
