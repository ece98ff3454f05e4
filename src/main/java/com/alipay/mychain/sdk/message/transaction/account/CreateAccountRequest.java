/*
 * Builds the transaction that creates an account. A constructor stores the new account, the
 * sending identity and an optional amount to move into the new account. isValid checks these
 * fields. complete then writes them into the inherited transaction and calls the parent's
 * complete. The new account's RLP encoding becomes the transaction data, and its identity becomes
 * the recipient.
 */
package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;

import lombok.Getter;

@Getter
public class CreateAccountRequest extends AbstractTransactionRequest {
    private Account account;
    /**
     * The sender, written as the transaction's from field. The new account's own identity is
     * written as to.
     */
    private Identity accountId;
    /**
     * 转账金额
     */
    private BigInteger value = BigInteger.ZERO;

    /**
     * 创建账户请求类构造函数
     */
    public CreateAccountRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE);
    }

    /**
     * 创建账户请求类构造函数
     *
     * @param account 创建账户数据，用于创建账户
     */
    public CreateAccountRequest(Account account) {
        super(MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE);
        // When only the account is given, it is also the sender, so complete writes the same
        // identity into from and to.
        this.accountId = account.getIdentity();
        this.account = account;
    }

    /**
     * 创建账户请求类构造函数
     *
     * @param accountId 创建账户发起者ID,应当是个已存在的账户
     * @param account 创建账户数据
     */
    public CreateAccountRequest(Identity accountId, Account account) {
        super(MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE);
        this.accountId = accountId;
        this.account = account;
    }

    /**
     * 创建账户请求类构造函数
     *
     * @param accountId 创建账户发起者ID,应当是个已存在的账户
     * @param account 创建账户数据
     * @param value 转入创建账户的资产
     */
    public CreateAccountRequest(Identity accountId, Account account, BigInteger value) {
        super(MessageType.MSG_TYPE_TX_REQ_ACCOUNT_CREATE);
        this.accountId = accountId;
        this.account = account;
        this.value = value;
    }

    @Override
    public boolean isValid() {
        // A new account with a balance above zero fails, so funds can reach it only through value.
        // A null value also fails, which matters because complete calls signum on value. A
        // negative value fails too.
        return super.isValid() && account != null && account.isValid()
               && account.getBalance().compareTo(BigInteger.ZERO) <= 0 && accountId != null
               && !accountId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
               && value != null && value.signum() >= 0;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_CREATE_ACCOUNT);
        tx.setFrom(this.accountId);
        tx.setTo(this.account.getIdentity());
        tx.setData(this.account.toRlp());
        // Only a positive amount is converted. Zero is written as the shared ZERO constant, so a
        // zero BigInteger never reaches valueOf.
        if (value.signum() > 0) {
            this.getTransaction().setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(value));
        } else {
            this.getTransaction().setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO);
        }
        // The parent's complete runs only after type, parties, data and value are all set.
        super.complete();
    }
}
