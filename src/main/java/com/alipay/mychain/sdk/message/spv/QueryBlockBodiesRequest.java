/*
 * Request message asking for the bodies of one or more blocks, named by their hashes, with every
 * constructor tagging it with the same message type. In RLP form it is a two-item list: the base
 * Request encoding, then a nested list of raw hash bytes. In JSON the base fields come first and
 * the hashes follow as hex strings under block_hashes. Each of the four conversions hands the
 * common fields to Request before touching the hash list, so writer and reader must keep that
 * order.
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
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Get the block body information
 */
public class QueryBlockBodiesRequest extends Request {

    /**
     * Hash of the block, multiple hashes are supported to query multiple block information
     */
    private List<Hash> blockHashes;

    /**
     * Constructors taking myChainId also store it as the group id through setGroupId; the others
     * leave the group id however Request sets it.
     */
    public QueryBlockBodiesRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_BODY_INFOS);
        this.setGroupId(myChainId);
    }

    public QueryBlockBodiesRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_BODY_INFOS);
    }

    public QueryBlockBodiesRequest(List<Hash> blockHashes, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_BODY_INFOS);
        this.blockHashes = blockHashes;
        this.setGroupId(myChainId);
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
        // Fails for a null or empty list, so at least one hash must be supplied before the request
        // counts as valid.
        return super.isValid() && this.blockHashes != null
               && !this.blockHashes.isEmpty();
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<byte[]>();
        // The list is iterated directly, so it must be set; each hash becomes one RLP element
        // holding its raw bytes.
        for (Hash item : this.blockHashes) {
            data.add(Rlp.encodeElement(item.getValue()));
        }

        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        // Item 0 is the base Request list and item 1 the nested hash list, mirroring toRlp; the
        // list is rebuilt from scratch, so earlier hashes are dropped.
        super.fromRlp((RlpList) list.get(0));
        this.blockHashes = new ArrayList<Hash>();
        RlpList data = (RlpList) list.get(1);
        for (RlpElement element : data) {
            Hash item = new Hash(element.getRlpData());
            this.blockHashes.add(item);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray jsonArray = new JSONArray();
        // An unset list is written as an empty block_hashes array rather than being left out.
        if (null != this.blockHashes) {
            for (Hash item : this.blockHashes) {
                jsonArray.add(ByteUtils.toHexString(item.getValue()));
            }
        }
        jsonObject.put("block_hashes", jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockHashes = new ArrayList<Hash>();
        JSONArray jsonArray = jsonObject.getJSONArray("block_hashes");
        // A missing block_hashes key leaves an empty, non-null list, which isValid then rejects.
        if (null != jsonArray) {
            for (Object object : jsonArray) {
                Hash hash = new Hash((String) object);
                this.blockHashes.add(hash);
            }
        }
    }
}
