/*
 * Carries a list of block hashes as a block-body query request and converts it to and from RLP and
 * JSON. In both formats the inherited request fields come first and the hashes follow. In RLP they
 * are element 0 and element 1 of the outer list. In JSON they sit in the same object under
 * "block_hashes". isValid requires a non-null, non-empty hash list, and toRlp walks that list with
 * no null check.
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

public class QueryBlockBodiesRequest extends Request {

    /**
     * Requested block hashes
     */
    private List<Hash>  blockHashes;

    public QueryBlockBodiesRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_BODY_INFOS);
    }

    public QueryBlockBodiesRequest(List<Hash> blockHashes) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_BODY_INFOS);
        this.blockHashes = blockHashes;
    }

    public List<Hash> getBlockHashes() {
        return blockHashes;
    }

    public void setBlockHashes(List<Hash> blockHashes) {
        this.blockHashes = blockHashes;
    }

    @Override
    public boolean isValid() {
        // Both a null list and an empty list fail, so a valid request always names at least one
        // block hash.
        return super.isValid() && blockHashes != null && blockHashes.size() > 0;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> list = new ArrayList<byte[]>();
        // Each hash's raw bytes become one RLP element, in list order, so the receiver sees the
        // hashes in the order the caller gave them.
        for (Hash hash : blockHashes) {
            list.add(Rlp.encodeElement(hash.getValue()));
        }
        // The result is a two-element outer list: the encoded base fields, then an inner list of
        // hash elements. fromRlp reads these back as positions 0 and 1.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(list));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The list is replaced rather than appended to, so decoding twice does not mix hashes from
        // an earlier message.
        blockHashes = new ArrayList<Hash>();
        RlpList blockHashRlps = (RlpList) rlpList.get(1);
        for (RlpElement item : blockHashRlps) {
            Hash hash = new Hash(item.getRlpData());
            blockHashes.add(hash);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray array = new JSONArray();
        // A null list is written as an empty array, so "block_hashes" is always present in the
        // output.
        if (blockHashes != null) {
            for (Hash hash : blockHashes) {
                array.add(ByteUtils.toHexString(hash.getValue()));
            }
        }
        jsonObject.put("block_hashes", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        blockHashes = new ArrayList<Hash>();
        JSONArray array = jsonObject.getJSONArray("block_hashes");
        // A missing "block_hashes" key leaves an empty list, not null. Each entry must be a hex
        // string, since the cast fails on any other type.
        if (array != null) {
            for (Iterator<Object> it = array.iterator(); it.hasNext();) {
                Hash hash = new Hash((String) it.next());
                blockHashes.add(hash);
            }
        }
    }
}
