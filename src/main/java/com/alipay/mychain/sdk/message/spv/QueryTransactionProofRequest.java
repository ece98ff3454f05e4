/*
 * Builds the request that asks for a transaction proof by hash and converts it to and from RLP and
 * JSON. The RLP form is a two-item list: the base Request encoding first, then the hash bytes.
 * fromRlp reads the same two positions, so both methods must change together. JSON carries the
 * hash as a hex string under "hash".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * SPV事务凭据请求消息体
 *
 */
public class QueryTransactionProofRequest extends Request {
	
	private Hash hash;
    
    public QueryTransactionProofRequest() {
    	super(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION_PROOF);
    	// Starts with an empty Hash rather than null, so toRlp and toJson have a Hash to read
    	// before setHash is called.
    	this.hash = new Hash();
    }
    
    public QueryTransactionProofRequest(Hash hash) {
    	super(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION_PROOF);
    	this.hash = hash;
    }

	public Hash getHash() {
		return hash;
	}

	public void setHash(Hash hash) {
		this.hash = hash;
	}
	
	@Override
	public boolean isValid() {
		// The request is valid only when the base checks pass, a hash is present and that hash is
		// not Hash.ZERO. Hashes are compared by hex string, ignoring case.
		return super.isValid() && hash != null && !hash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue());
	}
	
	@Override
    public byte[] toRlp() {
    	byte[] hash = Rlp.encodeElement(this.hash.getValue());
    	return Rlp.encodeList(super.toRlp(), hash);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.hash = new Hash(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("hash", ByteUtils.toHexString(this.hash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.hash = new Hash(jsonObject.getString("hash"));
    }
}
