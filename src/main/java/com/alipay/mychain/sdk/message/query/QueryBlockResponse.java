/*
 * Carries a full block back from a block query. The block follows the base response fields, as the
 * second item of an RLP list and as a "block" JSON object. Decoding always builds a fresh Block to
 * fill rather than reusing the current one.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * 查询区块 响应消息
 */
public class QueryBlockResponse extends Response {
    private Block block;

    public QueryBlockResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK);
    }

    public QueryBlockResponse(Block block) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public void setBlock(Block block) {
        this.block = block;
    }

    @Override
    public byte[] toRlp() {
        // The block must be set before encoding; with none, this dereference throws
        // NullPointerException.
        byte[] rlpBlock = this.block.toRlp();
        return Rlp.encodeList(
                super.toRlp(),
                rlpBlock
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        // Item 0 must be the base response's own list and item 1 the block's list; either cast
        // fails on a flat element.
        super.fromRlp((RlpList) rlpList.get(0));
        this.block = new Block();
        this.block.fromRlp((RlpList) rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        JSONObject json = new JSONObject();
        this.block.toJson(json);
        o.put("block", json);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.block = new Block();
        this.block.fromJson(o.getJSONObject("block"));
    }
}
