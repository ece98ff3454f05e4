/*
 * Returns the block header infos produced by a header query and converts them to and from RLP and
 * JSON. It uses the same layout as the block-body response: base response fields first, then one
 * list whose entries are each BlockHeaderInfo's own encoding. Decoding in either format builds a
 * fresh list, so a missing JSON key or an empty RLP list leaves it empty rather than null. toJson
 * writes a null list as an empty array.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.BlockHeaderInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryBlockHeaderInfosResponse extends Response {

    /**
     * header info list
     */
    private List<BlockHeaderInfo> blockHeaderInfoList;

    public QueryBlockHeaderInfosResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_INFOS);
    }

    public QueryBlockHeaderInfosResponse(List<BlockHeaderInfo> blockHeaderInfoList) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_HEADER_INFOS);
        this.blockHeaderInfoList = blockHeaderInfoList;
    }

    public List<BlockHeaderInfo> getBlockHeaderInfoList() {
        return blockHeaderInfoList;
    }

    public void setBlockHeaderInfoList(List<BlockHeaderInfo> blockHeaderInfoList) {
        this.blockHeaderInfoList = blockHeaderInfoList;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> list = new ArrayList<byte[]>();
        // The list order is kept, so the receiver gets the headers in the sequence the list holds.
        // This loop needs a non-null list.
        for (BlockHeaderInfo item : blockHeaderInfoList) {
            list.add(item.toRlp());
        }
        // The outer list has two elements: the base fields, then the list of encoded headers.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(list));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        blockHeaderInfoList = new ArrayList<BlockHeaderInfo>();
        RlpList headerRlps = (RlpList) rlpList.get(1);
        for (RlpElement item : headerRlps) {
            BlockHeaderInfo blockHeaderInfo = new BlockHeaderInfo();
            // Each item was written as a nested list by BlockHeaderInfo.toRlp, hence the cast
            // before decoding.
            blockHeaderInfo.fromRlp((RlpList) item);
            this.blockHeaderInfoList.add(blockHeaderInfo);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray array = new JSONArray();
        if (blockHeaderInfoList != null) {
            for (BlockHeaderInfo blockHeaderInfo : blockHeaderInfoList) {
                JSONObject object = new JSONObject();
                blockHeaderInfo.toJson(object);
                array.add(object);
            }
        }
        // Stored under "header_infos", the key fromJson reads back.
        jsonObject.put("header_infos", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        blockHeaderInfoList = new ArrayList<BlockHeaderInfo>();
        JSONArray array = jsonObject.getJSONArray("header_infos");
        if (array != null) {
            for (Iterator<Object> it = array.iterator(); it.hasNext();) {
                BlockHeaderInfo blockHeaderInfo = new BlockHeaderInfo();
                // Each entry must be a JSON object, as the cast requires. Entries are decoded by
                // fresh BlockHeaderInfo instances in array order.
                blockHeaderInfo.fromJson((JSONObject) it.next());
                blockHeaderInfoList.add(blockHeaderInfo);
            }
        }
    }
}
