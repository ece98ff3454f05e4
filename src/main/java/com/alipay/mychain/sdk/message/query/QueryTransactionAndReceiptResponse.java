/*
 * Carries a transaction, its receipt, its block number and its position in that block, and
 * converts them to and from an RLP list or a JSON object. toRlp and fromRlp work by position, so
 * the indexes that fromRlp reads must follow the order that toRlp writes. toJson and fromJson pair
 * up by key name instead. Each of the four fields starts with a non-null default, so encoding
 * works before any setter runs.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * Response holding a transaction, its receipt, the number of its block and its index within that
 * block. The RLP layout is [base response, transaction, receipt, block number, index].
 */
public class QueryTransactionAndReceiptResponse extends Response {

    private Transaction transaction = new Transaction();

    private TransactionReceipt transactionReceipt = new TransactionReceipt();

    private BigInteger blockNumber = BigInteger.ZERO;

    private int txIndex;

    public QueryTransactionAndReceiptResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_TX_AND_RECEIPT);
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setTransactionReceipt(TransactionReceipt transactionReceipt) {
        this.transactionReceipt = transactionReceipt;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public void setTxIndex(int txIndex) {
        this.txIndex = txIndex;
    }

    @Override
    public byte[] toRlp() {
        // The transaction and the receipt are each written as their own encoded list, which is why
        // fromRlp casts items 1 and 2 back to RlpList. The block number and the index are plain
        // elements.
        return Rlp.encodeList(super.toRlp(), transaction.toRlp(), transactionReceipt.toRlp(),
                Rlp.encodeBigInteger(blockNumber), Rlp.encodeInt(txIndex));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Fresh objects are built before decoding, so decoding never writes into a Transaction or
        // TransactionReceipt that a caller passed in through a setter.
        transaction = new Transaction();
        transaction.fromRlp((RlpList) rlpList.get(1));
        transactionReceipt = new TransactionReceipt();
        transactionReceipt.fromRlp((RlpList) rlpList.get(2));
        // Items 3 and 4 are read with the ByteUtils helpers that match the encodeBigInteger and
        // encodeInt calls in toRlp.
        blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(3).getRlpData());
        txIndex = ByteUtils.byteArrayToInt(rlpList.get(4).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject transactionObj = new JSONObject();
        transaction.toJson(transactionObj);
        jsonObject.put("transaction", transactionObj);
        JSONObject receiptObj = new JSONObject();
        transactionReceipt.toJson(receiptObj);
        jsonObject.put("receipt", receiptObj);
        // The block number is put into the JSON as a BigInteger, and fromJson reads it back with
        // getBigInteger.
        jsonObject.put("block_number", blockNumber);
        jsonObject.put("transaction_index", txIndex);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        transaction = new Transaction();
        transaction.fromJson(jsonObject.getJSONObject("transaction"));
        transactionReceipt = new TransactionReceipt();
        transactionReceipt.fromJson(jsonObject.getJSONObject("receipt"));
        blockNumber = jsonObject.getBigInteger("block_number");
        // getIntValue gives 0 when the key is missing, so an absent index reads as 0.
        txIndex = jsonObject.getIntValue("transaction_index");
    }
}
