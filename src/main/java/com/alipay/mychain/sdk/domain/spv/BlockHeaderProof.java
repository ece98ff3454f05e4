/*
 * Carries a raw proof byte array together with a block header. The RLP form is a two-item list:
 * the proof as a plain element, then the header's nested list. The JSON form stores the proof as
 * hex under block_proof and the header object under block_header. These are the same keys
 * BlockHeaderInfo uses, but here the proof is a string rather than an object.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class BlockHeaderProof extends MychainObject {
    // 区块证明
    byte[] proof;

    // 区块头
    BlockHeader blockHeader;

    public BlockHeaderProof(byte[] proof, BlockHeader blockHeader) {
        this.proof = proof;
        this.blockHeader = blockHeader;
    }

    public BlockHeaderProof() {
    }

    public byte[] getProof() {
        return proof;
    }

    public void setProof(byte[] proof) {
        this.proof = proof;
    }

    public BlockHeader getBlockHeader() {
        return blockHeader;
    }

    public void setBlockHeader(BlockHeader blockHeader) {
        this.blockHeader = blockHeader;
    }

    @Override
    public byte[] toRlp() {
        // The proof is a single element, so it needs no inner list, unlike the header, which
        // supplies its own.
        byte[] proof = Rlp.encodeElement(this.proof);
        byte[] blockHeader = this.blockHeader.toRlp();
        return Rlp.encodeList(proof, blockHeader);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Takes the bytes of item 0 as getRlpData returns them; this method makes no copy.
        this.proof = rlp.get(0).getRlpData();
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromRlp((RlpList) rlp.get(1));
    }

    @Override
    public void toJson(JSONObject object) {
        object.put("block_proof", ByteUtils.toHexString(this.proof));
        JSONObject header = new JSONObject();
        this.blockHeader.toJson(header);
        object.put("block_header", header);
    }

    @Override
    public void fromJson(JSONObject object) {
        // Reverses the hex form written by toJson, then has a new BlockHeader parse the nested
        // block_header object.
        this.proof = ByteUtils.hexStringToBytes(object.getString("block_proof"));
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromJson(object.getJSONObject("block_header"));
    }
}
