/*
 * Holds the view, sequence and block hash that a PBFT commit signs, and encodes them to RLP and
 * JSON. The static encode yields the bytes that are hashed for signing, and toRlp returns the same
 * bytes, so a proof's stored info is exactly what was signed.
 */
package com.alipay.mychain.sdk.domain.consensus.pbft;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * What the PBFT nodes sign when they commit a block: the view, the block number (sequence) and the
 * block hash. The nodes sign hash(encode(info)). RLP form is [view, sequence, block hash].
 */
public class PbftSignatureInfo extends MychainObject {

    private long view;

    /**
     * Starts at zero, as view does, so an empty instance still encodes.
     */
    private BigInteger sequence = BigInteger.ZERO;

    private Hash blockHash = new Hash();

    public PbftSignatureInfo() {
    }

    public PbftSignatureInfo(long view, BigInteger sequence, Hash blockHash) {
        this.view = view;
        this.sequence = sequence;
        this.blockHash = blockHash;
    }

    /**
     * The signed bytes: the RLP of the info.
     */
    public static byte[] encode(PbftSignatureInfo info) {
        // The index order view, sequence, hash is shared with fromRlp; altering it changes every
        // signed digest.
        return Rlp.encodeList(Rlp.encodeLong(info.view), Rlp.encodeBigInteger(info.sequence),
            Rlp.encodeElement(info.blockHash.getValue()));
    }

    public BigInteger getSequence() {
        return sequence;
    }

    public Hash getBlockHash() {
        return blockHash;
    }

    @Override
    public byte[] toRlp() {
        return encode(this);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.view = ByteUtils.byteArrayToLong(rlpList.get(0).getRlpData());
        this.sequence = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
        // The third element's bytes become the block hash as given.
        this.blockHash = new Hash(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("view", view);
        jsonObject.put("sequence", sequence);
        jsonObject.put("block_hash", blockHash.hexStrValue());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.view = jsonObject.getLongValue("view");
        // getBigInteger yields null for a missing sequence, while getLongValue yields 0 for a
        // missing view.
        this.sequence = jsonObject.getBigInteger("sequence");
        this.blockHash = new Hash(jsonObject.getString("block_hash"));
    }
}
