/*
 * Builds a TX_ISSUE_ASSETS transaction that moves an amount of issued assets from id to issuedId.
 * Lombok generates the getters. isValid requires both identities to be non-null and not zero, and
 * requires the amount to be non-null. complete fills the inherited transaction and then calls the
 * parent's complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;

import lombok.Getter;

@Getter
public class IssueAssetsRequest extends AbstractTransactionRequest {

    /**
     * The issuing account, written as from. issuedId is written as to.
     */
    private Identity id;
    private Identity issuedId;
    private BigInteger value;

    public IssueAssetsRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_ASSETS_ISSUE);
    }

    public IssueAssetsRequest(Identity id, Identity issuedId, BigInteger value) {
        super(MessageType.MSG_TYPE_TX_REQ_ASSETS_ISSUE);
        this.id = id;
        this.issuedId = issuedId;
        this.value = value;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && id != null && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && issuedId != null && !issuedId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && value != null;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_ISSUE_ASSETS);
        tx.setFrom(this.id);
        tx.setTo(this.issuedId);
        // isValid checks only that value is non-null. Any limit on range or sign is left to the
        // fixed 64-bit unsigned conversion.
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(value));
        super.complete();
    }
}
