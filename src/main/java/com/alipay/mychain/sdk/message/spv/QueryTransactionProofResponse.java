/*
 * Carries the transaction proof returned for a proof request and converts it to and from RLP and
 * JSON. In RLP the proof is nested as its own list after the base Response list, and fromRlp
 * rebuilds a new TransactionProof from position 1. JSON nests the proof as an object under
 * "proof".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.TransactionProof;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * SPV事务凭据响应消息体
 *
 */
public class QueryTransactionProofResponse extends Response {
	
	private TransactionProof proof;
    
    public QueryTransactionProofResponse() {
    	super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_PROOF);
    }
    
    public QueryTransactionProofResponse(TransactionProof proof) {
    	super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_PROOF);
    	this.proof = proof;
    }

	public TransactionProof getProof() {
		return proof;
	}

	public void setProof(TransactionProof proof) {
		this.proof = proof;
	}
	
	@Override
    public byte[] toRlp() {
    	// proof must be set before this call, because the no-argument constructor leaves it null
    	// and it is dereferenced here and in toJson.
    	byte[] transaction_proof = proof.toRlp();
    	return Rlp.encodeList(super.toRlp(), transaction_proof);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.proof = new TransactionProof();
        this.proof.fromRlp((RlpList)rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.proof.toJson(object);
        jsonObject.put("proof", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Replaces the proof with a new instance and fills that, so an earlier proof object is not
        // changed by decoding.
        this.proof = new TransactionProof();
        this.proof.fromJson(jsonObject.getJSONObject("proof"));
    }
}
