/*
 * Wraps a WorldStateProof as the answer to a state-proof query for a given block. Encoding and
 * decoding delegate the payload to WorldStateProof. The RLP form is [baseResponseList, proofList],
 * and in JSON the proof sits nested under "proof".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.WorldStateProof;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryStateProofResponse extends Response{

    private WorldStateProof proof;

    public QueryStateProofResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_STATE_PROOF);
    }

    public QueryStateProofResponse(WorldStateProof proof) {
        super(MessageType.MSG_TYPE_QUERY_RESP_STATE_PROOF);
        this.proof = proof;
    }

    public WorldStateProof getProof() {
        return proof;
    }

    public void setProof(WorldStateProof proof) {
        this.proof = proof;
    }

    @Override
    public byte[] toRlp() {
        // The proof must be non-null before encoding, or this line throws NullPointerException.
        byte[] proofBytes = this.proof.toRlp();
        return Rlp.encodeList(super.toRlp(), proofBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.proof = new WorldStateProof();
        // The element at index 1 must be an RlpList for the cast and for WorldStateProof.fromRlp.
        this.proof.fromRlp((RlpList) list.get(1));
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
        this.proof = new WorldStateProof();
        // A fresh WorldStateProof is filled from the nested "proof" object.
        this.proof.fromJson(jsonObject.getJSONObject("proof"));
    }
}
