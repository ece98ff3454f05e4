/*
 * Response to an account query, pairing the returned Account with a block number. Serialization
 * hands the account to its own toRlp/fromRlp and toJson/fromJson, so the account appears as a
 * nested list in RLP and as a nested object under "account" in JSON. The RLP order is [base
 * response, account list, block number], and the JSON keeps the number under "block_number".
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryAccountResponse extends Response {
    /**
     * Null after the no-argument constructor. toRlp and toJson dereference it, so it has to be
     * set, or filled by fromRlp or fromJson, first.
     */
    private Account account;
    private BigInteger blockNumber = BigInteger.ZERO;

    public QueryAccountResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_ACCOUNT);
    }

    public QueryAccountResponse(Account account, BigInteger blockNumber) {
        super(MessageType.MSG_TYPE_QUERY_RESP_ACCOUNT);
        this.account = account;
        this.blockNumber = blockNumber;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    @Override
    public byte[] toRlp() {
        byte[] accountBytes = account.toRlp();

        byte[] blockNumberBytes = Rlp.encodeBigInteger(blockNumber);

        return Rlp.encodeList(super.toRlp(), accountBytes, blockNumberBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // A fresh Account is created and filled from the nested list, replacing any earlier
        // account rather than merging into it.
        this.account = new Account();
        this.account.fromRlp((RlpList) rlpList.get(1));

        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(2).getRlpData());

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // The account is written into its own JSONObject, so its fields stay separate from the
        // base response keys.
        JSONObject accountJson = new JSONObject();
        this.account.toJson(accountJson);
        jsonObject.put("account", accountJson);
        jsonObject.put("block_number", this.blockNumber);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.account = new Account();
        this.account.fromJson(jsonObject.getJSONObject("account"));
        this.blockNumber = jsonObject.getBigInteger("block_number");
    }
}
