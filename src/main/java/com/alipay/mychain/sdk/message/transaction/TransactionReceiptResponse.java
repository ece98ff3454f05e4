/*
 * Response message that returns a transaction receipt with the transaction hash, the block number
 * and the index at which the transaction was stored. The RLP form is always five elements: base,
 * hash, receipt, block number, index. Decoding reads that same layout for every message type and
 * only marks the local flag when the type is MSG_TYPE_TX_RESP_LOCAL. JSON carries all fields only
 * in local mode; otherwise it carries just the hash.
 */
package com.alipay.mychain.sdk.message.transaction;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * 交易收据应答消息 说明: 返回交易收据
 */
public class TransactionReceiptResponse extends Response {
    /**
     * Non-null defaults let toRlp run on a freshly built instance.
     */
    private TransactionReceipt transactionReceipt   = new TransactionReceipt();
    private BigInteger         blockNumber          = BigInteger.ZERO;//交易存储的高度值
    private int                txIndex              = 0;             //交易存储的下标
    private Hash               txHash               = new Hash();           //交易哈希
    /**
     * Set when a local-type message is decoded or setLocalTransaction is called; toJson reads it
     * alongside the message type.
     */
    private boolean            isLocalTransaction   = false;

    /**
     * The no-arg constructor defaults to the local response type, which makes the JSON methods use
     * the full field set.
     */
    public TransactionReceiptResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_LOCAL);
    }

    public TransactionReceiptResponse(MessageType messType) {
        super(messType);
    }

    public Hash getTxHash() {
        return this.txHash;
    }

    public void setTxHash(Hash txHash) {
        this.txHash = txHash;
    }

    public TransactionReceipt getTransactionReceipt() {
        return this.transactionReceipt;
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

    public boolean isLocalTransaction() {
        return isLocalTransaction;
    }

    public void setLocalTransaction() {
        this.isLocalTransaction = true;
    }

    @Override
    public byte[] toRlp() {
        byte[] hash = Rlp.encodeElement(this.txHash.getValue());
        byte[] receipt = this.transactionReceipt.toRlp();
        byte[] blockNum = Rlp.encodeBigInteger(blockNumber);
        byte[] txIndexBytes = Rlp.encodeInt(txIndex);
        // Element order must match the indexes fromRlp reads: 1 hash, 2 receipt, 3 block number, 4
        // index.
        return Rlp.encodeList(super.toRlp(), hash, receipt, blockNum, txIndexBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // Both branches read the same five positions; the only difference is that the local branch
        // sets the flag.
        if (getMessageType() == MessageType.MSG_TYPE_TX_RESP_LOCAL) {
            // The raw hash bytes are turned into hex before the Hash is built from them.
            this.txHash = new Hash(ByteUtils.toHexString(list.get(1).getRlpData()));
            this.transactionReceipt.fromRlp((RlpList) list.get(2));
            this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(3).getRlpData());
            this.txIndex = ByteUtils.byteArrayToInt(list.get(4).getRlpData());
            setLocalTransaction();
        } else {
            this.txHash = new Hash(ByteUtils.toHexString(list.get(1).getRlpData()));
            this.transactionReceipt.fromRlp((RlpList) list.get(2));
            this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(3).getRlpData());
            this.txIndex = ByteUtils.byteArrayToInt(list.get(4).getRlpData());
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // Only the hash is written unless the flag is set or the type is local. For example, a
        // non-local type with the flag unset yields just the base fields plus "hash".
        if (!isLocalTransaction() && getMessageType() != MessageType.MSG_TYPE_TX_RESP_LOCAL) {
            jsonObject.put("hash", ByteUtils.toHexString(this.txHash.getValue()));
        } else {
            jsonObject.put("hash", ByteUtils.toHexString(this.txHash.getValue()));
            JSONObject object = new JSONObject();
            this.transactionReceipt.toJson(object);
            jsonObject.put("receipt", object);
            jsonObject.put("block_number", getBlockNumber());
            jsonObject.put("tx_index", getTxIndex());
        }
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Only the message type is checked here, not the flag. A non-local message reads just
        // "hash" and leaves the receipt, block number and index at their current values.
        if (this.getMessageType() != MessageType.MSG_TYPE_TX_RESP_LOCAL) {
            this.txHash = new Hash(jsonObject.getString("hash"));
        } else {
            this.txHash = new Hash(jsonObject.getString("hash"));
            this.transactionReceipt.fromJson(jsonObject.getJSONObject("receipt"));
            blockNumber = jsonObject.getBigInteger("block_number");
            txIndex = jsonObject.getIntValue("tx_index");
            setLocalTransaction();
        }
    }
}
