/*
 * Asks for one transaction by its hash and converts the request to and from RLP and JSON. A group
 * id can optionally be passed to the inherited setter. In both formats the hash follows the base
 * request fields.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryTransactionRequest extends Request {

	/**
	 * Transaction hash for query
	 */
	private Hash txHash;

	public QueryTransactionRequest() {
		super(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION);
	}
	
	public QueryTransactionRequest(Hash txHash) {
		super(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION);
		this.txHash = txHash;
	}

	public QueryTransactionRequest(Hash txHash, BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
		super(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION);
		this.txHash = txHash;
		this.setGroupId(groupId);
	}

	public Hash getTxHash() {
		return txHash;
	}

	public void setTxHash(Hash txHash) {
		this.txHash = txHash;
	}

	@Override
	public boolean isValid() {
		// A null hash fails. A hash whose hex string equals Hash.ZERO's, ignoring case, also fails
		// and is treated as unset.
		return super.isValid() && txHash != null
				&& !txHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue());
	}

	@Override
	public byte[] toRlp() {
		byte[] txHashRlp = Rlp.encodeElement(txHash.getValue());
		// The result is a two-element list: the base request fields, then the raw hash bytes as a
		// single element.
		return Rlp.encodeList(super.toRlp(), txHashRlp);
	}

	@Override
	public void fromRlp(RlpList rlpList) {
		super.fromRlp((RlpList)rlpList.get(0));
		// Position 1 holds the raw hash bytes written by toRlp, so they go straight into a new
		// Hash.
		txHash = new Hash(rlpList.get(1).getRlpData());
	}

	@Override
	public void toJson(JSONObject jsonObject) {
		super.toJson(jsonObject);
		jsonObject.put("hash", ByteUtils.toHexString(txHash.getValue()));
	}

	@Override
	public void fromJson(JSONObject jsonObject) {
		super.fromJson(jsonObject);
		// Reads back the hex string that toJson writes under "hash".
		txHash = new Hash(jsonObject.getString("hash"));
	}
}
