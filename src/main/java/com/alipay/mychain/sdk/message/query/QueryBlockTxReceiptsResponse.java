/*
 * Carries a BlockInfo back as the answer to the block receipts query, placing it after the base
 * response fields, both as the second item of an RLP list and under a "block_info" JSON key.
 * Decoding replaces the held BlockInfo with a new one filled from the input.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.block.BlockInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryBlockTxReceiptsResponse extends Response {
    /**
     * Package-visible, unlike the private fields of the sibling messages, so same-package code can
     * assign it directly as well as through the setter.
     */
    BlockInfo blockInfo;

    public QueryBlockTxReceiptsResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS_AND_HASH);
    }

    public QueryBlockTxReceiptsResponse(BlockInfo blockInfo) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS_AND_HASH);
        this.blockInfo = blockInfo;
    }

    public BlockInfo getBlockInfo() {
        return blockInfo;
    }

    public void setBlockInfo(BlockInfo blockInfo) {
        this.blockInfo = blockInfo;
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        JSONObject json = new JSONObject();
        this.blockInfo.toJson(json);
        o.put("block_info", json);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.blockInfo = new BlockInfo();
        this.blockInfo.fromJson(o.getJSONObject("block_info"));
    }

    @Override
    public byte[] toRlp() {
        // Fails with NullPointerException when no BlockInfo was set, as toJson does.
        byte[] rlpBlockInfo = this.blockInfo.toRlp();
        return Rlp.encodeList(
                super.toRlp(),
                rlpBlockInfo
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.blockInfo = new BlockInfo();
        this.blockInfo.fromRlp((RlpList) rlpList.get(1));
    }
}
