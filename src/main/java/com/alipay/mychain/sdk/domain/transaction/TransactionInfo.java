/*
 * Holds a transaction record and converts it between object, RLP and JSON forms. The nested
 * transaction and receipt are handed to their own encoders, and the position fields are added
 * around them. Each decoder reads back exactly the order and keys that its encoder writes. Both
 * decoders replace the nested objects with new ones instead of filling the existing ones.
 */
package com.alipay.mychain.sdk.domain.transaction;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * A transaction with its receipt and its place on the chain (block number and index in the block),
 * as a replay returns it. RLP form is [transaction, receipt, block number, index].
 */
public class TransactionInfo extends MychainObject {

    /**
     * Starts as an empty object so toRlp and toJson have an object to call into on a
     * default-constructed instance.
     */
    private Transaction transaction = new Transaction();

    private TransactionReceipt receipt = new TransactionReceipt();

    private BigInteger blockNumber = BigInteger.ZERO;

    private int index;

    public TransactionInfo() {
    }

    /**
     * Stores the references as given; a null transaction or receipt makes toRlp and toJson throw
     * when they call into it.
     */
    public TransactionInfo(Transaction transaction, TransactionReceipt receipt, BigInteger blockNumber, int index) {
        this.transaction = transaction;
        this.receipt = receipt;
        this.blockNumber = blockNumber;
        this.index = index;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(transaction.toRlp(), receipt.toRlp(), Rlp.encodeBigInteger(blockNumber),
            Rlp.encodeInt(index));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.transaction = new Transaction();
        // Element 0 must be a nested list, the transaction's own RLP, or the cast fails; element 1
        // is the receipt's list in the same way.
        this.transaction.fromRlp((RlpList) rlpList.get(0));
        this.receipt = new TransactionReceipt();
        this.receipt.fromRlp((RlpList) rlpList.get(1));
        // Positions 2 and 3 are plain elements, matching the encodeBigInteger and encodeInt order
        // in toRlp.
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(2).getRlpData());
        this.index = ByteUtils.byteArrayToInt(rlpList.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        JSONObject txObject = new JSONObject();
        transaction.toJson(txObject);
        jsonObject.put("transaction", txObject);
        JSONObject receiptObject = new JSONObject();
        receipt.toJson(receiptObject);
        jsonObject.put("receipt", receiptObject);
        // The block number is put as a BigInteger, and fromJson reads it back with getBigInteger.
        jsonObject.put("block_number", blockNumber);
        jsonObject.put("transaction_index", index);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.transaction = new Transaction();
        this.transaction.fromJson(jsonObject.getJSONObject("transaction"));
        this.receipt = new TransactionReceipt();
        this.receipt.fromJson(jsonObject.getJSONObject("receipt"));
        this.blockNumber = jsonObject.getBigInteger("block_number");
        // getIntValue reads a missing transaction_index as 0.
        this.index = jsonObject.getIntValue("transaction_index");
    }
}
