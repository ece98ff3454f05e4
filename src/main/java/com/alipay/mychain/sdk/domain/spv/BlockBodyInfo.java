/*
 * Pairs a block hash with a block body and converts the pair to and from RLP and JSON. The RLP
 * form is a two-item list: the raw hash bytes, then the body's own nested list. The JSON form uses
 * block_hash as hex text and body as a nested object. Both decoders replace the fields with new
 * objects, and both encoders need both fields to be non-null.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.block.BlockBody;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class BlockBodyInfo extends MychainObject {
    // 区块hash
    private Hash blockHash;

    // 区块体
    private BlockBody body;

    public BlockBodyInfo() {
    }

    public BlockBodyInfo(Hash blockHash, BlockBody body) {
        this.blockHash = blockHash;
        this.body = body;
    }

    public Hash getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(Hash blockHash) {
        this.blockHash = blockHash;
    }

    public BlockBody getBody() {
        return body;
    }

    public void setBody(BlockBody body) {
        this.body = body;
    }

    @Override
    public byte[] toRlp() {
        // The order of encoding fixes the positions fromRlp reads: index 0 holds the hash and
        // index 1 the body.
        byte[] blockHash = Rlp.encodeElement(this.blockHash.getValue());
        byte[] body = this.body.toRlp();
        return Rlp.encodeList(blockHash, body);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        this.blockHash = new Hash(rlp.get(0).getRlpData());
        this.body = new BlockBody();
        // The cast expects item 1 to be a nested list; a plain element in that position throws
        // ClassCastException.
        this.body.fromRlp((RlpList) rlp.get(1));
    }

    @Override
    public void toJson(JSONObject object) {
        object.put("block_hash", ByteUtils.toHexString(this.blockHash.getValue()));
        JSONObject body = new JSONObject();
        this.body.toJson(body);
        object.put("body", body);
    }

    @Override
    public void fromJson(JSONObject object) {
        // Passes the hex string that toJson wrote to the Hash string constructor, and hands the
        // nested body object to BlockBody to parse.
        this.blockHash = new Hash(object.getString("block_hash"));
        this.body = new BlockBody();
        this.body.fromJson(object.getJSONObject("body"));
    }
}
