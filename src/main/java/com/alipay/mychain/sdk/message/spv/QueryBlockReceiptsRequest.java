/*
 * Request message asking for the receipts of one or more blocks, named by their hashes and held in
 * the blockHash list. On the wire it is a two-item RLP list: the base Request encoding, then a
 * nested list of raw hash bytes. The JSON form stores the hashes as hex strings under
 * block_hashes. Every conversion passes the common fields to Request first, and both readers
 * replace the list with a fresh one.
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
 * Get a block of receipt information
 */
public class QueryBlockReceiptsRequest extends Request {

    /**
     * Hash of the block, multiple hashes are supported to query multiple block information
     */
    private List<Hash> blockHash;

    public QueryBlockReceiptsRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS);
        this.setGroupId(myChainId);
    }

    public QueryBlockReceiptsRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS);
    }

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to it show up
     * in the request.
     */
    public QueryBlockReceiptsRequest(List<Hash> blockHash, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS);
        this.blockHash = blockHash;
        this.setGroupId(myChainId);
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
        // Fails for a null or empty list, so at least one hash must be supplied.
        return super.isValid() && this.blockHash != null
               && !this.blockHash.isEmpty();
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<byte[]>();
        // toRlp iterates the list directly and so expects it to be set; each hash becomes one RLP
        // element.
        for (Hash item : this.blockHash) {
            data.add(Rlp.encodeElement(item.getValue()));
        }

        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.blockHash = new ArrayList<Hash>();
        // Item 1 is itself an RLP list, and each of its elements is rebuilt into a Hash in the
        // same order.
        RlpList data = (RlpList) list.get(1);
        for (RlpElement element : data) {
            Hash item = new Hash(element.getRlpData());
            this.blockHash.add(item);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray jsonArray = new JSONArray();
        if (null != this.blockHash) {
            for (Hash item : this.blockHash) {
                jsonArray.add(ByteUtils.toHexString(item.getValue()));
            }
        }
        // An unset list is written as an empty array, and fromJson likewise yields an empty list
        // when the key is missing.
        jsonObject.put("block_hashes", jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockHash = new ArrayList<Hash>();
        JSONArray jsonArray = jsonObject.getJSONArray("block_hashes");
        if (null != jsonArray) {
            for (Object object : jsonArray) {
                Hash hash = new Hash((String) object);
                this.blockHash.add(hash);
            }
        }
    }
}
