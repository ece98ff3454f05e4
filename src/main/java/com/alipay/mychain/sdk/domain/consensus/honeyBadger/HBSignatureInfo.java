/*
 * Holds the epoch, block number and block hash that a HoneyBadger proof commits to, and encodes
 * them to RLP and JSON. encode is the one place the signed bytes are built, and toRlp returns
 * exactly those bytes, so the stored form and the hashed form match.
 */
package com.alipay.mychain.sdk.domain.consensus.honeyBadger;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * What the HoneyBadger nodes sign for a block: the epoch, the block number and the block hash.
 * The nodes sign hash(encode(info)). RLP form is [epoch, block number, block hash].
 */
public class HBSignatureInfo extends MychainObject {

    private long epoch;

    /**
     * These defaults give a fresh instance values that encode can write without a null check.
     */
    private BigInteger blockNumber = BigInteger.ZERO;

    private Hash blockHash = new Hash();

    public HBSignatureInfo() {
    }

    public HBSignatureInfo(long epoch, BigInteger blockNumber, Hash blockHash) {
        this.epoch = epoch;
        this.blockNumber = blockNumber;
        this.blockHash = blockHash;
    }

    /**
     * The signed bytes: the RLP of the info.
     */
    public static byte[] encode(HBSignatureInfo info) {
        // The field order epoch, number, hash must match fromRlp's indexes 0, 1 and 2; changing it
        // changes the signed bytes, and existing signatures no longer match them.
        return Rlp.encodeList(Rlp.encodeLong(info.epoch), Rlp.encodeBigInteger(info.blockNumber),
            Rlp.encodeElement(info.blockHash.getValue()));
    }

    public long getEpoch() {
        return epoch;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public Hash getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(Hash blockHash) {
        this.blockHash = blockHash;
    }

    @Override
    public byte[] toRlp() {
        return encode(this);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.epoch = ByteUtils.byteArrayToLong(rlpList.get(0).getRlpData());
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
        // The element's bytes are passed to Hash as they are.
        this.blockHash = new Hash(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("epoch", epoch);
        jsonObject.put("block_number", blockNumber);
        jsonObject.put("block_hash", blockHash.hexStrValue());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.epoch = jsonObject.getLongValue("epoch");
        // getBigInteger leaves the field null when block_number is missing, whereas getLongValue
        // turns a missing epoch into 0.
        this.blockNumber = jsonObject.getBigInteger("block_number");
        this.blockHash = new Hash(jsonObject.getString("block_hash"));
    }
}
