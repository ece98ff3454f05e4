/*
 * Builds the request that asks for a block proof, naming the block by hash, by number, or both.
 * Each constructor tags the message with the block-proof query type, and any field the caller
 * leaves unset keeps its default: zero for the number, an empty Hash for the hash. The RLP form is
 * a list whose first item is the base Request's own list, followed by the block number and then
 * the hash, and fromRlp depends on that position order.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class QueryBlockProofRequest extends Request {

    private BigInteger blockNumber = BigInteger.ZERO;
    private Hash hash = new Hash();

    public QueryBlockProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
    }

    public QueryBlockProofRequest(Hash hash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
        this.hash = hash;
    }

    public QueryBlockProofRequest(BigInteger blockNumber) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
        this.blockNumber = blockNumber;
    }

    public Hash getHash() {
        return hash;
    }

    public void setHash(Hash hash) {
        this.hash = hash;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    @Override
    public boolean isValid() {
        // Because && binds tighter than ||, this passes when the base request is valid, either the
        // hash is non-null and differs from Hash.ZERO or a block number is set, and the block
        // number is not negative. A hash-only request therefore passes through its default number
        // of zero.
        return super.isValid() && (null != hash && !hash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue())
                || blockNumber != null) && blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        // Both fields are always encoded, even the one left at its default, so the list always has
        // three items.
        byte[] block_number = Rlp.encodeBigInteger(blockNumber);
        byte[] hash_ = Rlp.encodeElement(this.hash.getValue());
        return Rlp.encodeList(super.toRlp(), block_number, hash_);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Index 0 holds the nested base-request list; indexes 1 and 2 must follow the order toRlp
        // writes.
        super.fromRlp((RlpList) list.get(0));
        this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData());
        this.hash = new Hash(list.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("block_number", blockNumber);
        // The hash goes out as a hex string under "hash", the key fromJson reads back into a Hash.
        jsonObject.put("hash", ByteUtils.toHexString(hash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.blockNumber = jsonObject.getBigInteger("block_number");
        this.hash = new Hash(jsonObject.getString("hash"));
    }
}
