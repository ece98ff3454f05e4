/*
 * Response returning the block header found for a timestamp query. The header serializes itself,
 * appearing as a nested list after the base response in RLP and as a nested object under "header"
 * in JSON. fromRlp and fromJson build a new BlockHeader and let it read that nested part.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryBlockHeaderByTimestampResponse extends Response {

    /**
     * Null until set through the constructor, setHeader or a decode, while toRlp and toJson
     * dereference it.
     */
    private BlockHeader blockHeader;

    public QueryBlockHeaderByTimestampResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_BY_TS);
    }


    public QueryBlockHeaderByTimestampResponse(BlockHeader blockHeader) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_BY_TS);
        this.blockHeader = blockHeader;
    }

    public BlockHeader getHeader() {
        return blockHeader;
    }

    public void setHeader(BlockHeader blockHeader) {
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
        // Item 1 must be a list, since the header was written by its own toRlp as a nested list.
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromRlp((RlpList) rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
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
