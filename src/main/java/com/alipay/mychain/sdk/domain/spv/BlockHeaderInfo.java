/*
 * Couples a consensus proof with a block header and serializes both as nested structures. The RLP
 * form is a two-item list, the proof's list followed by the header's list. The JSON form nests
 * them under block_proof and block_header. The decoders create new child objects and let each one
 * parse its own part, so BlockProofInfo and BlockHeader define the inner formats.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class BlockHeaderInfo extends MychainObject {
    // 区块证明
    private BlockProofInfo proof;

    // 区块头
    private BlockHeader blockHeader;

    public BlockHeaderInfo(BlockProofInfo proof, BlockHeader blockHeader) {
        this.proof = proof;
        this.blockHeader = blockHeader;
    }

    public BlockHeaderInfo() {
    }

    public BlockProofInfo getProof() {
        return proof;
    }

    public void setProof(BlockProofInfo proof) {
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
        // Proof first, header second; fromRlp reads them back by these positions, and both fields
        // must be set before encoding.
        return Rlp.encodeList(this.proof.toRlp(), this.blockHeader.toRlp());
    }

    @Override
    public void fromRlp(RlpList rlp) {
        this.proof = new BlockProofInfo();
        // Both items are cast to nested lists because each child was written with its own toRlp
        // list.
        this.proof.fromRlp((RlpList) rlp.get(0));
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromRlp((RlpList) rlp.get(1));
    }

    @Override
    public void toJson(JSONObject object) {
        JSONObject proof = new JSONObject();
        this.proof.toJson(proof);
        object.put("block_proof", proof);

        // The proof variable is reused for the header's JSON. A new object is assigned first so
        // that the header does not overwrite the proof object already stored.
        proof = new JSONObject();
        this.blockHeader.toJson(proof);
        object.put("block_header", proof);
    }

    @Override
    public void fromJson(JSONObject object) {
        this.proof = new BlockProofInfo();
        this.proof.fromJson(object.getJSONObject("block_proof"));
        this.blockHeader = new BlockHeader();
        this.blockHeader.fromJson(object.getJSONObject("block_header"));
    }
}
