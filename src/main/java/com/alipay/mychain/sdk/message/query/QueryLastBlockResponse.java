/*
 * Returns the latest block, laid out like the single-block query response: base fields first, then
 * the block as RLP item 1 or as a "block" JSON object. Decoding builds a new Block each time.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryLastBlockResponse extends Response {
    private Block block;

    public QueryLastBlockResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK);
    }

    public QueryLastBlockResponse(Block block) {
        super(MessageType.MSG_TYPE_QUERY_RESP_LAST_BLOCK);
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
        // The block must be set first; a null block makes this and toJson throw
        // NullPointerException.
        byte[] rlpBlock = this.block.toRlp();
        return Rlp.encodeList(
                super.toRlp(),
                rlpBlock
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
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
        // getJSONObject returns null when "block" is missing, and that null is passed straight to
        // Block.fromJson.
        this.block = new Block();
        this.block.fromJson(o.getJSONObject("block"));
    }
}
