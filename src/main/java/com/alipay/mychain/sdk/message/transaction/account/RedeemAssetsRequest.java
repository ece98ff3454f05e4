/*
 * Builds a TX_REDEEM_ASSETS transaction that carries an amount from id to redeemedId. isValid
 * requires both identities to be non-null and not zero, and requires the amount to be non-null.
 * complete writes the parties and the converted amount into the inherited transaction and then
 * calls the parent's complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;

public class RedeemAssetsRequest extends AbstractTransactionRequest {

    private Identity id;
    /**
     * The account whose assets are redeemed, written as to. id is written as from.
     */
    private Identity redeemedId;
    private BigInteger value;

    public RedeemAssetsRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_ASSETS_REDEEM);
    }

    public RedeemAssetsRequest(Identity id, Identity redeemedId, BigInteger value) {
        super(MessageType.MSG_TYPE_TX_REQ_ASSETS_REDEEM);
        this.id = id;
        this.redeemedId = redeemedId;
        this.value = value;
    }

    public Identity getId() {
        return id;
    }

    public Identity getRedeemedId() {
        return redeemedId;
    }

    public BigInteger getValue() {
        return value;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && id != null && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && redeemedId != null && !redeemedId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && value != null;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_REDEEM_ASSETS);
        tx.setFrom(this.id);
        tx.setTo(this.redeemedId);
        // The BigInteger becomes a fixed 64-bit unsigned value. Only its presence is checked
        // beforehand, so any range limit belongs to the conversion.
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(value));
        super.complete();
    }

}
