/*
 * Wraps a BlockProofInfo as the answer to a block-proof query. Every encode and decode delegates
 * the payload to BlockProofInfo's own methods. The RLP form is [baseResponseList,
 * blockProofInfoList], and the JSON form nests the payload under "block_proof_info".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.BlockProofInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryBlockProofResponse extends Response {

    private BlockProofInfo blockProofInfo;

    public QueryBlockProofResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_PROOF);
    }

    public QueryBlockProofResponse(BlockProofInfo blockProofInfo) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_PROOF);
        this.blockProofInfo = blockProofInfo;
    }

    public BlockProofInfo getBlockProofInfo() {
        return blockProofInfo;
    }

    public void setBlockProofInfo(BlockProofInfo blockProofInfo) {
        this.blockProofInfo = blockProofInfo;
    }

    @Override
    public byte[] toRlp() {
        // The proof must be set before encoding; after the no-arg constructor with no setter call
        // it is null and this line throws NullPointerException.
        byte[] block_proof_info = this.blockProofInfo.toRlp();
        return Rlp.encodeList(super.toRlp(), block_proof_info);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // A fresh BlockProofInfo is filled from the nested list at index 1, so index 1 must be an
        // RlpList.
        this.blockProofInfo = new BlockProofInfo();
        this.blockProofInfo.fromRlp((RlpList) list.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        // The payload is written into its own object and then nested, keeping its keys apart from
        // the base response's keys.
        blockProofInfo.toJson(object);
        jsonObject.put("block_proof_info", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        blockProofInfo = new BlockProofInfo();
        blockProofInfo.fromJson(jsonObject.getJSONObject("block_proof_info"));
    }
}
