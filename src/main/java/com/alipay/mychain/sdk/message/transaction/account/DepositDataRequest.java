/*
 * Builds a transaction that records raw deposit data and moves an amount from a sender to a
 * receiver. The four-argument constructor fills every field. isValid requires both identities to
 * be non-null and not the zero identity, and requires the data and amount to be non-null. complete
 * copies the fields into the inherited transaction and then calls the parent's complete.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;

public class DepositDataRequest extends AbstractTransactionRequest {
    // 转入金额方账户
    private Identity senderId;
    /**
     * The receiving account, written as the transaction's to field.
     */
    private Identity receiverId;
    // 存证数据
    private byte[] depositData;
    // 转入金额
    private BigInteger amount;

    public DepositDataRequest(Identity senderId, Identity receiverId, byte[] depositData, BigInteger amount){
        super(MessageType.MSG_TYPE_TX_REQ_NATIVE_DEPOSIT_DATA);
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.depositData = depositData;
        this.amount = amount;
    }

    public DepositDataRequest(){
        super(MessageType.MSG_TYPE_TX_REQ_NATIVE_DEPOSIT_DATA);
    }

    public Identity getSenderId() {
        return senderId;
    }

    public Identity getReceiverId() {
        return receiverId;
    }

    public BigInteger getAmount() {
        return amount;
    }

    public byte[] getDepositData() {
        return depositData;
    }

    @Override
    public boolean isValid() {
        // Each null test comes before the matching hexStrValue call, and the && chain stops at the
        // first failure. Identities are compared with the zero identity as hex strings ignoring
        // case.
        return super.isValid() && senderId != null && !senderId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && receiverId != null && !receiverId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && depositData != null && amount != null;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_DEPOSIT_DATA);
        tx.setFrom(this.senderId);
        tx.setTo(this.receiverId);
        // The deposit bytes go in exactly as given, with no prefix. RelatedDepositDataRequest puts
        // a flag in front of its data.
        tx.setData(depositData);
        // The amount is converted whatever its value, zero included, with no special case as in
        // CreateAccountRequest.
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(amount));
        super.complete();
    }
}
