/*
 * Builds a TX_RELATED_DEPOSIT_DATA transaction that moves an amount from sender to receiver. The
 * transaction data is the deposit flag's bytes followed by the deposit data. isValid checks the
 * identities, data and amount. complete fills the inherited transaction and then calls the
 * parent's complete. The amount defaults to zero, but the full constructor replaces it with
 * whatever it is given.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

import org.apache.commons.lang3.ArrayUtils;

public class RelatedDepositDataRequest extends AbstractTransactionRequest {
    // 转入金额付款方账户
    private Identity senderId;
    // 转账金额收款方账户
    private Identity receiverId;
    // 存证数据
    private byte[] depositData;
    // 存证标志
    private Long depositFlag;
    // 转入金额
    private BigInteger amount = BigInteger.ZERO;

    public RelatedDepositDataRequest(Identity senderId, Identity receiverId, byte[] depositData,
                                     Long depositFlag, BigInteger amount){
        super(MessageType.MSG_TYPE_TX_REQ_RELATED_DEPOSIT_DATA);
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.depositData = depositData;
        this.depositFlag = depositFlag;
        this.amount = amount;
    }

    public RelatedDepositDataRequest(){
        super(MessageType.MSG_TYPE_TX_REQ_RELATED_DEPOSIT_DATA);
    }

    public Identity getSenderId() {
        return senderId;
    }

    public Identity getReceiverId() {
        return receiverId;
    }

    public byte[] getDepositData() {
        return depositData;
    }

    /**
     * Unboxes the Long field. The no-argument constructor leaves it null, so it must be set before
     * this getter or complete is used.
     */
    public long getDepositFlag() {
        return depositFlag;
    }

    public BigInteger getAmount() {
        return amount;
    }

    @Override
    public boolean isValid() {
        // These are the same checks as DepositDataRequest. Each identity is null-tested before
        // hexStrValue.
        return super.isValid() && senderId != null && !senderId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && receiverId != null && !receiverId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && depositData != null && amount != null;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_RELATED_DEPOSIT_DATA);
        tx.setFrom(this.senderId);
        tx.setTo(this.receiverId);
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(amount));
        // 交易数据为存证标志字节后接存证数据
        byte[] depositFlagVal = ByteUtils.longToBytes(depositFlag);
        // addAll returns a new array holding the flag bytes from ByteUtils.longToBytes and then
        // every deposit byte. So the data length is the flag byte count plus depositData.length,
        // and both source arrays stay unchanged.
        byte[] joinedArray = ArrayUtils.addAll(depositFlagVal, this.depositData);
        tx.setData(joinedArray);
        super.complete();
    }
}
