/*
 * Returns a list of block bodies for a block-body query and converts it to and from RLP and JSON.
 * Each BlockBodyInfo encodes and decodes itself. This class wraps those results in one list placed
 * after the inherited response fields. RLP encoding walks the list with no null check, while JSON
 * output treats a null list as empty.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.BlockBodyInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryBlockBodiesResponse extends Response {

    /**
     * response block body list
     */
    private List<BlockBodyInfo> blockBodyInfos;

    public QueryBlockBodiesResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_BODY_INFOS);
    }

    public QueryBlockBodiesResponse(List<BlockBodyInfo> blockBodyInfos) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_BODY_INFOS);
        this.blockBodyInfos = blockBodyInfos;
    }

    public List<BlockBodyInfo> getBlockBodyInfos() {
        return blockBodyInfos;
    }

    public void setBlockBodyInfos(List<BlockBodyInfo> blockBodyInfos) {
        this.blockBodyInfos = blockBodyInfos;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> list = new ArrayList<byte[]>();
        // Each body contributes its own encoded list, so the inner list is a list of lists.
        // fromRlp relies on this when it casts each item.
        for (BlockBodyInfo item : blockBodyInfos) {
            list.add(item.toRlp());
        }
        // The outer list has two elements: the base fields at position 0 and the body list at
        // position 1.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(list));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The list is replaced on each decode; an empty inner RLP list yields an empty list, not
        // null.
        blockBodyInfos = new ArrayList<BlockBodyInfo>();
        RlpList blockBodyRlps = (RlpList) rlpList.get(1);
        for (RlpElement item : blockBodyRlps) {
            BlockBodyInfo blockBodyInfo = new BlockBodyInfo();
            blockBodyInfo.fromRlp((RlpList) item);
            blockBodyInfos.add(blockBodyInfo);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray array = new JSONArray();
        if (blockBodyInfos != null) {
            for (BlockBodyInfo blockBodyInfo : blockBodyInfos) {
                JSONObject object = new JSONObject();
                blockBodyInfo.toJson(object);
                array.add(object);
            }
        }
        // The key is spelled "block_bodys", and fromJson reads the same spelling, so the two must
        // change together.
        jsonObject.put("block_bodys", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        blockBodyInfos = new ArrayList<BlockBodyInfo>();
        JSONArray array = jsonObject.getJSONArray("block_bodys");
        if (array != null) {
            for (Iterator<Object> it = array.iterator(); it.hasNext();) {
                BlockBodyInfo blockBodyInfo = new BlockBodyInfo();
                // Each array entry must be a JSON object, as the cast requires. A missing key
                // leaves the list empty rather than null.
                blockBodyInfo.fromJson((JSONObject) it.next());
                blockBodyInfos.add(blockBodyInfo);
            }
        }
    }
}
