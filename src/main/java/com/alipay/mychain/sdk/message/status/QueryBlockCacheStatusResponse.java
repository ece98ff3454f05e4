/*
 * Returns a node's block cache details as a BlockCacheInfo and converts them to and from RLP and
 * JSON. The RLP form nests the info's own list after the base Response list, and JSON nests it as
 * an object under "block_cache_info". Decoding creates a new BlockCacheInfo and lets it fill
 * itself from the nested part.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.BlockCacheInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryBlockCacheStatusResponse extends Response {
    private BlockCacheInfo blockCacheInfo;

    public QueryBlockCacheStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_BLOCK_CACHE);
    }

    public QueryBlockCacheStatusResponse(BlockCacheInfo blockCacheInfo) {
        super(MessageType.MSG_TYPE_STATUS_RESP_BLOCK_CACHE);
        this.blockCacheInfo = blockCacheInfo;
    }

    public BlockCacheInfo getBlockCacheInfo() {
        return blockCacheInfo;
    }

    public void setBlockCacheInfo(BlockCacheInfo blockCacheInfo) {
        this.blockCacheInfo = blockCacheInfo;
    }

    @Override
    public byte[] toRlp() {
        // blockCacheInfo must be non-null here and in toJson, because the no-argument constructor
        // does not set it.
        byte[] block_cache = this.blockCacheInfo.toRlp();
        return Rlp.encodeList(super.toRlp(), block_cache);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.blockCacheInfo = new BlockCacheInfo();
        // Position 1 must be an RLP list, since it is cast before BlockCacheInfo reads it.
        this.blockCacheInfo.fromRlp((RlpList)rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.blockCacheInfo.toJson(object);
        jsonObject.put("block_cache_info", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockCacheInfo = new BlockCacheInfo();
        this.blockCacheInfo.fromJson(jsonObject.getJSONObject("block_cache_info"));
    }
}
