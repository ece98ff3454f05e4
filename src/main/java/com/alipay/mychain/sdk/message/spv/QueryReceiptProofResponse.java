/*
 * Wraps a ReceiptProof as the answer to a receipt-proof query. Encoding and decoding delegate to
 * ReceiptProof. The RLP form is [baseResponseList, proofList], and in JSON the proof sits nested
 * under "receipt_proof".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.ReceiptProof;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryReceiptProofResponse extends Response {

    private ReceiptProof proof;

    public QueryReceiptProofResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_RECEIPT_PROOF);
    }

    public QueryReceiptProofResponse(ReceiptProof proof) {
        super(MessageType.MSG_TYPE_QUERY_RESP_RECEIPT_PROOF);
        this.proof = proof;
    }

    public ReceiptProof getProof() {
        return proof;
    }

    public void setProof(ReceiptProof proof) {
        this.proof = proof;
    }

    @Override
    public byte[] toRlp() {
        // The proof must be set first; a null proof throws here.
        byte[] proofBytes = this.proof.toRlp();
        return Rlp.encodeList(super.toRlp(), proofBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.proof = new ReceiptProof();
        // A fresh ReceiptProof is filled from the nested list at index 1.
        this.proof.fromRlp((RlpList) list.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.proof.toJson(object);
        // The key "receipt_proof" must match the one fromJson reads.
        jsonObject.put("receipt_proof", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.proof = new ReceiptProof();
        this.proof.fromJson(jsonObject.getJSONObject("receipt_proof"));
    }
}
