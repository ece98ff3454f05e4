/*
 * Response carrying the block header for a lookup by number or hash. Its wire shape matches the
 * timestamp variant: RLP [base response, header list] and JSON with the header nested under
 * "header". The header itself does the field-level work through its own toRlp, fromRlp, toJson and
 * fromJson.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryBlockHeaderResponse extends Response {

    /**
     * Must be non-null before toRlp or toJson run; decoding replaces it with a newly built
     * BlockHeader.
     */
    private BlockHeader blockHeader;

    public QueryBlockHeaderResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER);
    }

    public QueryBlockHeaderResponse(BlockHeader blockHeader) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER);
        this.blockHeader = blockHeader;
    }

    public BlockHeader getBlockHeader() {
        return blockHeader;
    }

    public void setBlockHeader(BlockHeader blockHeader) {
        this.blockHeader = blockHeader;
    }

    @Override
    public byte[] toRlp() {
        byte[] blockHeaderBytes = this.blockHeader.toRlp();

        return Rlp.encodeList(super.toRlp(), blockHeaderBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromRlp((RlpList) rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // The header fills a separate JSONObject that is then attached, keeping its keys apart
        // from the base response keys.
        JSONObject blockHeaderJson = new JSONObject();
        this.blockHeader.toJson(blockHeaderJson);

        jsonObject.put("header", blockHeaderJson);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromJson(jsonObject.getJSONObject("header"));
    }
}
