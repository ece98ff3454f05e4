/*
 * Carries a list of block hashes in a request for the receipts of those blocks. isValid adds a
 * non-null, non-empty list to the base checks. toRlp nests the hashes as an inner RLP list after
 * the base request's list, and fromRlp walks that inner list back into Hash objects. In JSON the
 * hashes are hex strings under "block_hashes".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QueryBlockReceiptsRequest extends Request {

    private List<Hash> blockHash;

    public QueryBlockReceiptsRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS);
    }

    public QueryBlockReceiptsRequest(List<Hash> blockHash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS);
        this.blockHash = blockHash;
    }

    public List<Hash> getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(List<Hash> blockHashes) {
        this.blockHash = blockHashes;
    }

    @Override
    public boolean isValid() {
        // An empty list is rejected, so a request that names no block never passes validation.
        return super.isValid() && blockHash != null && blockHash.size() > 0;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<>();
        // No null check is made here, so the list must be set, as isValid requires, before
        // encoding.
        for (Hash item : blockHash) {
            data.add(Rlp.encodeElement(item.getValue()));
        }
        // Result shape is [baseRequestList, [hash1, hash2, ...]]; for example, two hashes give an
        // inner list of two elements in the caller's order.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // A fresh list replaces any earlier one, so decoding never appends to old contents.
        blockHash = new ArrayList<>();
        RlpList data = (RlpList) list.get(1);
        for (RlpElement element : data) {
            Hash item = new Hash(element.getRlpData());
            blockHash.add(item);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray jsonArray = new JSONArray();
        // A null list is written as an empty JSON array rather than left out.
        if (blockHash != null) {
            for (Hash item : blockHash) {
                jsonArray.add(ByteUtils.toHexString(item.getValue()));
            }
        }

        jsonObject.put("block_hashes", jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // A missing "block_hashes" key leaves an empty list, which isValid then rejects. Each
        // array entry is cast to String.
        blockHash = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("block_hashes");
        if (jsonArray != null) {
            Iterator iterator = jsonArray.iterator();
            while (iterator.hasNext()) {
                Hash object = new Hash((String) iterator.next());
                blockHash.add(object);
            }
        }
    }
}
