/*
 * Returns a queried transaction with its block number and its position in that block, and converts
 * it to and from RLP and JSON. It mirrors the receipt response: the transaction encodes itself and
 * is nested beside the base response fields, followed by the number and index. toRlp and toJson
 * both call into the transaction, so it must be set before either is used.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryTransactionResponse extends Response {

	/**
	 * Transaction information
	 */
	private Transaction transaction;

	/**
	 * Number of the block containing the transaction
	 */
	private BigInteger blockNumber = BigInteger.ZERO;

	/**
	 * Serial number in block
	 */
	private int index;

	public QueryTransactionResponse() {
		super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION);
	}
	
	public QueryTransactionResponse(Transaction transaction, BigInteger blockNumber, int index) {
		super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION);
		this.transaction = transaction;
		this.blockNumber = blockNumber;
		this.index = index;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	public BigInteger getBlockNumber() {
		return blockNumber;
	}

	public void setBlockNumber(BigInteger blockNumber) {
		this.blockNumber = blockNumber;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public byte[] toRlp() {
		byte[] transactionRlp = transaction.toRlp();
		byte[] blockNumberRlp = Rlp.encodeBigInteger(blockNumber);
		byte[] indexRlp = Rlp.encodeInt(index);
		// Positions: 0 base response, 1 transaction list, 2 block number, 3 index. fromRlp reads
		// back the same positions.
		return Rlp.encodeList(super.toRlp(), transactionRlp, blockNumberRlp, indexRlp);
	}

	@Override
	public void fromRlp(RlpList rlpList) {
		super.fromRlp((RlpList) rlpList.get(0));
		
		// Element 1 was written as the transaction's own encoded list. It is cast to RlpList and
		// handed to a new Transaction to decode, replacing any earlier one.
		transaction = new Transaction();
		transaction.fromRlp((RlpList)rlpList.get(1));
		blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(2).getRlpData());
		index = ByteUtils.byteArrayToInt(rlpList.get(3).getRlpData());
	}

	@Override
	public void toJson(JSONObject jsonObject) {
		super.toJson(jsonObject);
		JSONObject transactionObj = new JSONObject();
		transaction.toJson(transactionObj);
		// The transaction is nested under "transaction", but the "block_number" and
		// "transaction_index" keys are the same ones the receipt response uses.
		jsonObject.put("transaction", transactionObj);
		jsonObject.put("block_number", blockNumber);
		jsonObject.put("transaction_index", index);

	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		super.fromJson(jsonObject);
		transaction = new Transaction();
		transaction.fromJson(jsonObject.getJSONObject("transaction"));
		blockNumber = jsonObject.getBigInteger("block_number");
		// getIntValue turns a missing index key into 0.
		index = jsonObject.getIntValue("transaction_index");
	}
}
