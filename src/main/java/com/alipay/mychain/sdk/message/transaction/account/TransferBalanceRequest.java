/*
 * Collects a sender, a receiver and an amount and checks them in isValid. complete copies them
 * onto the base class's transaction as a transfer-balance transaction and then runs the base
 * completion.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;

/**
 * Request that moves an amount of balance from one account to another. It carries no data.
 */
public class TransferBalanceRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity to;
    /**
     * These three fields are set only through the three-argument constructor. With the no-argument
     * constructor all three stay null, and isValid returns false.
     */
    private BigInteger amount;

    public TransferBalanceRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_TRANS_BALANCE);
    }

    public TransferBalanceRequest(Identity from, Identity to, BigInteger amount) {
        super(MessageType.MSG_TYPE_TX_REQ_TRANS_BALANCE);
        this.from = from;
        this.to = to;
        this.amount = amount;
    }

    @Override
    public boolean isValid() {
        // Both parties must be set and differ from Identity.ZERO; the amount must be positive.
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && to != null && !to.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && amount != null && amount.signum() > 0;
    }

    @Override
    public void complete() {
        // The type and fields are filled in first, so they are already on the transaction when
        // super.complete runs.
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_TRANSFER_BALANCE);
        tx.setFrom(this.from);
        tx.setTo(this.to);
        // The BigInteger amount is carried on the transaction as a fixed-size 64-bit unsigned
        // integer.
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(amount));
        super.complete();
    }
}
