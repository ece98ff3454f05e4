/*
 * Wraps the Block returned by a replay. In RLP it is a two-element list of the base Response
 * fields and the block's own list; in JSON the block is nested under the block key. Both encoders
 * need block to be set, and both decoders create a new Block that parses its own part.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class ReplayBlockResponse extends Response {
    private Block block;

    public ReplayBlockResponse() {
        super(MessageType.MSG_TYPE_DETECT_RESP_REPLAY_BLOCK);
    }

    public ReplayBlockResponse(Block block) {
        super(MessageType.MSG_TYPE_DETECT_RESP_REPLAY_BLOCK);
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
        return Rlp.encodeList(super.toRlp(),
                block.toRlp());
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.block = new Block();
        // The block's own encoding is read back from index 1 and must be a list.
        this.block.fromRlp((RlpList) list.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject item = new JSONObject();
        block.toJson(item);
        jsonObject.put("block", item);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        block = new Block();
        block.fromJson(jsonObject.getJSONObject("block"));
    }

}
