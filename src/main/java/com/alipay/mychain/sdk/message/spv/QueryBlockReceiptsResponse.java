/*
 * Carries the receipt info of several blocks as the answer to a block-receipts query. toRlp
 * encodes each BlockReceiptInfo and nests them as an inner list after the base response's list;
 * fromRlp rebuilds one object per inner element. The JSON form is an array of nested objects under
 * "block_receipts".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.spv.BlockReceiptInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryBlockReceiptsResponse extends Response {

    /**
     * The list order is kept through both encodings, so entries stay in the order the list holds
     * them.
     */
    List<BlockReceiptInfo> blockReceiptInfos;

    public QueryBlockReceiptsResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS);
    }

    public QueryBlockReceiptsResponse(List<BlockReceiptInfo> blockReceiptInfos) {
        super(MessageType.MSG_TYPE_QUERY_RESP_BLOCK_RECEIPTS);
        this.blockReceiptInfos = blockReceiptInfos;
    }

    public List<BlockReceiptInfo> getBlockReceiptInfos() {
        return blockReceiptInfos;
    }

    public void setBlockReceiptInfos(List<BlockReceiptInfo> blockReceiptInfos) {
        this.blockReceiptInfos = blockReceiptInfos;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<>();
        // There is no null check here, so the list must be set before encoding or the loop throws.
        for (BlockReceiptInfo item : blockReceiptInfos) {
            data.add(item.toRlp());
        }
        // Result shape is [baseResponseList, [receipt1List, receipt2List, ...]].
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.blockReceiptInfos = new ArrayList<>();
        RlpList data = (RlpList) list.get(1);
        // Each inner element is cast to RlpList, so it must be a nested list, not a single byte
        // element.
        for (RlpElement element : data) {
            BlockReceiptInfo item = new BlockReceiptInfo();
            item.fromRlp((RlpList) element);
            blockReceiptInfos.add(item);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray jsonArray = new JSONArray();
        // A null list is written as an empty array, which fromJson reads back as an empty list,
        // not null.
        if (blockReceiptInfos != null) {
            for (BlockReceiptInfo item : blockReceiptInfos) {
                JSONObject object = new JSONObject();
                item.toJson(object);
                jsonArray.add(object);
            }
        }
        jsonObject.put("block_receipts", jsonArray);

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockReceiptInfos = new ArrayList<>();
        // A missing key leaves an empty list. Each array entry is cast to JSONObject before
        // BlockReceiptInfo parses it.
        JSONArray jsonArray = jsonObject.getJSONArray("block_receipts");
        if (jsonArray != null) {
            Iterator iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                BlockReceiptInfo object = new BlockReceiptInfo();
                object.fromJson((JSONObject) iterator.next());
                blockReceiptInfos.add(object);
            }
        }
    }
}
