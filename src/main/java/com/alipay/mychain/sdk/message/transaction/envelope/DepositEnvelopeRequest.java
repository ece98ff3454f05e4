package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alipay.mychain.sdk.crypto.MyCrypto;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an inner transaction request for a group. The inner transaction is signed with
 * signerBases, and this outer transaction is signed with keypair.
 */
public class DepositEnvelopeRequest extends GroupTransactionRequest {

    private Identity anonymousIdentity;

    private List<SignerBase> signerBases = new ArrayList<SignerBase>();

    private Keypair keypair;

    public DepositEnvelopeRequest(AbstractTransactionRequest request, BaseFixedSizeByteArray.Fixed20ByteArray groupId,
                                  List<SignerBase> signerBases, Keypair keypair) {
        super(MessageType.MSG_TYPE_TX_REQ_DEPOSIT_ENVELOPE, request, groupId);
        this.signerBases = signerBases;
        this.keypair = keypair;
    }

    public DepositEnvelopeRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_DEPOSIT_ENVELOPE);
    }

    /**
     * If in a valid request
     * @return the valid
     */
    @Override
    public boolean isValid() {
        if (request == null || signerBases == null || groupId == null || keypair == null) {
            return false;
        }
        return super.isValid();
    }

    public Identity getAnonymousIdentity() {
        return anonymousIdentity;
    }

    /**
     * Also sets the sender of the inner request's transaction. A request must therefore be
     * present; the no-argument constructor leaves it null.
     */
    public void setAnonymousIdentity(Identity anonymousIdentity) {
        this.anonymousIdentity = anonymousIdentity;

        // anonymous transations build style
        request.getTransaction().setFrom(this.anonymousIdentity);
    }

    @Override
    public void setTxTimeNonce(long timestamp, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger nonce, boolean force) {
        super.setTxTimeNonce(timestamp, nonce, force);

        // The same timestamp and nonce go to the inner request, so both transactions share them.
        getRequest().setTxTimeNonce(timestamp, nonce, force);
    }

    /**
     * Order matters here. The inner request gets the group id before complete(). Its sender is set
     * again afterwards, just before signing, so the signed inner transaction names the anonymous
     * identity.
     */
    public void complete() {
        if (request != null) {
            // update request group id
            this.request.setGroupId(this.groupId);

            // complete the anonymous request after building anonymous tx
            this.request.complete();

            // anonymous tx build style
            this.request.getTransaction().setFrom(this.anonymousIdentity);
            this.request.getTransaction().calcSignature(this.signerBases);
        }

        // build this tx
        Transaction tx = this.getTransaction();
        // set deposit type
        tx.setTxType(TransactionType.TX_DEPOSIT_ENVELOP);
        // set group id
        tx.setGroupId(this.groupId);
        // set this tx from
        tx.setFrom(this.getAnonymousIdentity());
        // save the request rlp data to tx data
        tx.setData(this.request.toRlp());
        // sign the anonymous data with signer
        List<SignerBase> signerBaseList = new ArrayList<SignerBase>();
        // The outer transaction is signed only with the signer made from keypair, never with
        // signerBases.
        signerBaseList.add(MyCrypto.getInstance().createSigner(keypair));

        // complete the group transaction
        super.complete();

        // re calc tx signature
        this.getTransaction().calcSignature(signerBaseList);
    }
}
