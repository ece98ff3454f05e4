/*
 * Request for a block header identified by block number or block hash, built on the base request
 * fields. Both selectors are always serialized, whichever constructor was used, so the unused one
 * keeps its default of number zero or a new Hash. toRlp writes [base request, number, hash bytes]
 * and fromRlp reads them back by the same positions. The JSON form uses "block_number" and "hash",
 * with the hash in hex.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryBlockHeaderRequest extends Request {

    private BigInteger blockNumber = BigInteger.ZERO;
    /**
     * A non-null default lets toRlp and toJson call getValue even when only a number was given.
     */
    private Hash blockHash = new Hash();

    public QueryBlockHeaderRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
    }

    public QueryBlockHeaderRequest(BigInteger blockNumber) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
        this.blockNumber = blockNumber;
    }

    public QueryBlockHeaderRequest(Hash blockHash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
        this.blockHash = blockHash;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public Hash getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(Hash blockHash) {
        this.blockHash = blockHash;
    }

    /**
     * Passes when the base check passes, a number is present or the hash differs from Hash.ZERO,
     * and the number is not negative. Because the number test applies in every case, a request
     * with block number -1 fails even with a nonzero hash set.
     */
    @Override
    public boolean isValid() {
        return super.isValid() &&
                (this.blockNumber != null ||
                        this.blockHash != null && !this.blockHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue())) &&
                this.blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        byte[] blockNumberBytes = Rlp.encodeBigInteger(blockNumber);
        byte[] blockHashBytes = Rlp.encodeElement(this.blockHash.getValue());
        return Rlp.encodeList(super.toRlp(), blockNumberBytes, blockHashBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
        // Rebuilt from the element's bytes, so a number-only request comes back with the same hash
        // it was sent with.
        this.blockHash = new Hash(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);

        jsonObject.put("hash", ByteUtils.toHexString(this.blockHash.getValue()));
        jsonObject.put("block_number", this.blockNumber);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockHash = new Hash(jsonObject.getString("hash"));
        this.blockNumber = jsonObject.getBigInteger("block_number");
    }
}
