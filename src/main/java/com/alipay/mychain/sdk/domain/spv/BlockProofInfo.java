/*
 * Tags a raw proof byte array with the consensus algorithm type that produced it. The RLP form is
 * [type as integer, proof bytes]. The JSON form holds type as a number and proof as hex. Decoding
 * maps the integer back through ConsensusAlgorithmType.getType, so that enum decides what an
 * unrecognised number becomes.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.consensus.ConsensusAlgorithmType;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class BlockProofInfo extends MychainObject {
    // 共识算法类型
    private ConsensusAlgorithmType type;

    // 区块证明
    private byte[] proof;

    public BlockProofInfo(ConsensusAlgorithmType type, byte[] proof) {
        this.type = type;
        this.proof = proof;
    }

    public BlockProofInfo() {
    }

    public ConsensusAlgorithmType getType() {
        return type;
    }

    public void setType(ConsensusAlgorithmType type) {
        this.type = type;
    }

    public byte[] getProof() {
        return proof;
    }

    public void setProof(byte[] proof) {
        this.proof = proof;
    }

    @Override
    public byte[] toRlp() {
        // Only the numeric code is stored, not the constant's name, so type must be non-null
        // before encoding.
        byte[] type = Rlp.encodeInt(this.type.getValue());
        byte[] proof = Rlp.encodeElement(this.proof);
        return Rlp.encodeList(type, proof);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Turns the bytes of item 0 into an int before the lookup, mirroring the encodeInt call in
        // toRlp.
        this.type = ConsensusAlgorithmType.getType(ByteUtils.byteArrayToInt(rlp.get(0).getRlpData()));
        this.proof = rlp.get(1).getRlpData();
    }

    @Override
    public void toJson(JSONObject object) {
        object.put("type", this.type.getValue());
        object.put("proof", ByteUtils.toHexString(this.proof));
    }

    @Override
    public void fromJson(JSONObject object) {
        // fastjson's getIntValue returns 0 when the key is absent, so a missing type is looked up
        // as code 0.
        this.type = ConsensusAlgorithmType.getType(object.getIntValue("type"));
        this.proof = ByteUtils.hexStringToBytes(object.getString("proof"));
    }
}
