/*
 * Holds a transaction receipt, the number of its block and its index in that block as a query
 * response, and converts it to and from RLP and JSON. The receipt is nested: its own toRlp/fromRlp
 * and toJson/fromJson do the inner work. This class places that result beside the inherited
 * response fields, followed by the number and index. toRlp and toJson call the receipt directly,
 * so it must be set before either is used.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryTransactionReceiptResponse extends Response {

    /**
     * transaction receipt information
     */
    private TransactionReceipt transactionReceipt;

    /**
     * block number
     */
    private BigInteger blockNumber   = BigInteger.ZERO;

    /**
     * transaction index
     */
    private int        txIndex       = 0;

    public QueryTransactionReceiptResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_RECEIPT);
    }

    public QueryTransactionReceiptResponse(TransactionReceipt transactionReceipt,
            BigInteger blockNumber, int txIndex) {
        super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_RECEIPT);
        this.transactionReceipt = transactionReceipt;
        this.blockNumber = blockNumber;
        this.txIndex = txIndex;
    }

    public TransactionReceipt getTransactionReceipt() {
        return transactionReceipt;
    }

    public void setTransactionReceipt(TransactionReceipt transactionReceipt) {
        this.transactionReceipt = transactionReceipt;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public int getTxIndex() {
        return txIndex;
    }

    public void setTxIndex(int txIndex) {
        this.txIndex = txIndex;
    }

    @Override
    public byte[] toRlp() {
        // The receipt's bytes are already an encoded list and go in as the second element
        // unchanged, which is why fromRlp casts element 1 to RlpList.
        byte[] transactionReceiptRlp = transactionReceipt.toRlp();
        byte[] blockNumberRlp = Rlp.encodeBigInteger(blockNumber);
        byte[] txIndexRlp = Rlp.encodeInt(txIndex);

        // The order is base response, receipt, block number, index. fromRlp reads the same
        // positions 0 to 3.
        return Rlp.encodeList(super.toRlp(), transactionReceiptRlp, blockNumberRlp, txIndexRlp);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));

        // A fresh receipt is created and filled on every decode, so one set earlier through the
        // setter is not modified.
        transactionReceipt = new TransactionReceipt();
        transactionReceipt.fromRlp((RlpList) rlpList.get(1));

        // The number and index come back from raw element bytes through ByteUtils, mirroring
        // encodeBigInteger and encodeInt in toRlp.
        blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(2).getRlpData());
        txIndex = ByteUtils.byteArrayToInt(rlpList.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject transactionReceiptObj = new JSONObject();
        // The receipt becomes a nested object under "receipt", while block_number and
        // transaction_index sit at the top level beside the base fields.
        transactionReceipt.toJson(transactionReceiptObj);
        jsonObject.put("receipt", transactionReceiptObj);
        jsonObject.put("block_number", blockNumber);
        jsonObject.put("transaction_index", txIndex);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        transactionReceipt = new TransactionReceipt();
        transactionReceipt.fromJson(jsonObject.getJSONObject("receipt"));
        blockNumber = jsonObject.getBigInteger("block_number");
        // getIntValue gives 0 when "transaction_index" is absent.
        txIndex = jsonObject.getIntValue("transaction_index");
    }
}
