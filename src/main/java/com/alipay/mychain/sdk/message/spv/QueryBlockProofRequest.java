/*
 * Request message for a proof over a block, identified by a hash, a height, or both. Whichever
 * constructor is used, the other field keeps its initializer, so an unset height is zero and an
 * unset hash is a default Hash. toRlp and fromRlp exchange a three-item RLP list of the base
 * Request encoding, the height and the raw hash bytes. toJson and fromJson use block_number and
 * hash after the base fields.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * Get proof of all information contained in the block.
 * The block can be given by hash or by block number.
 */
public class QueryBlockProofRequest extends Request {
    private Hash       hash = new Hash();   // Block hash
    private BigInteger blockNumber = BigInteger.ZERO;   // Block height

    public QueryBlockProofRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
        this.setGroupId(myChainId);
    }

    public QueryBlockProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
    }

    public QueryBlockProofRequest(Hash hash, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
        this.hash = hash;
        this.setGroupId(myChainId);
    }

    /**
     * blockNumber stays at zero here, so the encoded request carries this hash alongside height 0.
     */
    public QueryBlockProofRequest(Hash hash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
        this.hash = hash;
    }

    public QueryBlockProofRequest(BigInteger blockNumber, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_PROOF);
        this.blockNumber = blockNumber;
        this.setGroupId(myChainId);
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
        // Passes when the base fields pass, blockNumber is non-negative, and either the hash's hex
        // differs from Hash.ZERO or blockNumber is non-null. With the defaults, a request built
        // from height 7 passes, while a height of -1 fails whatever the hash.
        return super.isValid() && (this.hash != null && !this.hash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue()) 
                                   || this.blockNumber != null) && this.blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        // Height comes before hash in the list, and fromRlp reads them back at positions 1 and 2
        // in that same order.
        byte[] block_number = Rlp.encodeBigInteger(this.blockNumber);
        byte[] hash = Rlp.encodeElement(this.hash.getValue());

        return Rlp.encodeList(super.toRlp(), block_number, hash);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData());
        this.hash = new Hash(list.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);

        jsonObject.put("block_number", this.blockNumber);
        // The hash is stored as hex text under the key hash, which fromJson turns back into a
        // Hash.
        jsonObject.put("hash", ByteUtils.toHexString(this.hash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.blockNumber = jsonObject.getBigInteger("block_number");
        this.hash = new Hash(jsonObject.getString("hash"));
    }
}
