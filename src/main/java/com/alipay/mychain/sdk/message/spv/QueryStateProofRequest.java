/*
 * Requests the state proof of one Identity at a given block, named by number, hash, or both.
 * Fields not passed to a constructor keep their defaults: an empty Identity, block number zero and
 * an empty Hash. The RLP form always holds all three after the base request's list, in the order
 * id, number, hash; the JSON form uses "id", "block_number" and "hash".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * 查询指定Identity在指定块中的StateProof
 */
public class QueryStateProofRequest extends Request {

    /**
     * Defaults mean the encoders never meet a null field unless a constructor is given null.
     */
    private Identity id = new Identity();
    private BigInteger blockNumber = BigInteger.ZERO;
    private Hash hash = new Hash();

    public QueryStateProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_STATE_PROOF);
    }

    /**
     * The hash keeps its default here, so it is encoded as an empty Hash.
     */
    public QueryStateProofRequest(Identity id, BigInteger blockNumber) {
        super(MessageType.MSG_TYPE_QUERY_REQ_STATE_PROOF);
        this.id = id;
        this.blockNumber = blockNumber;
    }

    /**
     * The block number stays at zero with this constructor, and zero passes isValid's non-negative
     * check.
     */
    public QueryStateProofRequest(Identity id, Hash hash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_STATE_PROOF);
        this.id = id;
        this.hash = hash;
    }

    public QueryStateProofRequest(Identity id, BigInteger blockNumber, Hash hash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_STATE_PROOF);
        this.id = id;
        this.blockNumber = blockNumber;
        this.hash = hash;
    }

    /**
     * This getter returns the identity with a declared return type of Hash.
     */
    public Hash getId() {
        return id;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public Hash getHash() {
        return hash;
    }

    @Override
    public boolean isValid() {
        // Only the identity and the block number are checked; the hash is not. Since the number
        // must be at least zero and defaults to zero, a hash-only request still validates.
        return super.isValid() && (null != id && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue()))
                && blockNumber != null && blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        // All three fields are always encoded, even ones left at their defaults, so the list
        // always has four items.
        byte[] idBytes = Rlp.encodeElement(id.getValue());
        byte[] blockBytes = Rlp.encodeBigInteger(blockNumber);
        byte[] hashBytes = Rlp.encodeElement(hash.getValue());
        return Rlp.encodeList(super.toRlp(), idBytes, blockBytes, hashBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Indexes 1 to 3 must follow toRlp's order of id, block number, hash.
        super.fromRlp((RlpList) list.get(0));
        this.id = new Identity(list.get(1).getRlpData());
        this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(2).getRlpData());
        this.hash = new Hash(list.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("id", ByteUtils.toHexString(id.getValue()));
        // The number goes in as a BigInteger and is read back with getBigInteger under the same
        // key.
        jsonObject.put("block_number", blockNumber);
        jsonObject.put("hash", ByteUtils.toHexString(hash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.id = new Identity(jsonObject.getString("id"));
        this.blockNumber = jsonObject.getBigInteger("block_number");
        this.hash = new Hash(jsonObject.getString("hash"));
    }
}
