/*
 * Request message for a run of block headers, starting from either a height or a block hash,
 * capped at maxAmount and carrying an int flag for reverse order. Constructors fill different
 * subsets of these fields, and any field not passed keeps its initializer, so blockNumber stays
 * zero and hash stays a default Hash. toRlp and fromRlp use a five-item RLP list in fixed order:
 * base Request encoding, height, hash bytes, maxAmount and reverse. toJson and fromJson map the
 * same values to block_number, block_hash, max_amount and reverse after the base fields.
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
 * Get block header information for a range of heights
 */
public class QueryBlockHeaderInfosRequest extends Request {

    /**
     * Starting block height of the request
     */
    private BigInteger blockNumber = BigInteger.ZERO;

    /**
     * Starting block hash of the request
     */
    private Hash       hash        = new Hash();

    /**
     * Maximum number to return
     */
    private long       maxAmount;

    /**
     * Whether the results are returned in reverse order
     */
    private int        reverse;

    /**
     * Sets only the message type and group id; maxAmount stays 0, so isValid fails until
     * setMaxAmount supplies a positive count.
     */
    public QueryBlockHeaderInfosRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.setGroupId(myChainId);
    }

    public QueryBlockHeaderInfosRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
    }

    /**
     * No height is passed, so the request starts from the default height zero.
     */
    public QueryBlockHeaderInfosRequest(long maxAmount, int reverse, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.maxAmount = maxAmount;
        this.reverse = reverse;
        this.setGroupId(myChainId);
    }

    public QueryBlockHeaderInfosRequest(long maxAmount, int reverse) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.maxAmount = maxAmount;
        this.reverse = reverse;
    }

    /**
     * reverse keeps its default of 0 here.
     */
    public QueryBlockHeaderInfosRequest(BigInteger blockNumber, long maxAmount,
                                        BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.blockNumber = blockNumber;
        this.maxAmount = maxAmount;
        this.setGroupId(myChainId);
    }

    public QueryBlockHeaderInfosRequest(BigInteger blockNumber, long maxAmount) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.blockNumber = blockNumber;
        this.maxAmount = maxAmount;
    }

    /**
     * Request block header information starting from a block hash, at most maxAmount headers
     */
    public QueryBlockHeaderInfosRequest(Hash hash, long maxAmount, int reverse,
                                        BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        // blockNumber is left at zero, so the encoded request carries this hash together with
        // height 0.
        this.hash = hash;
        this.maxAmount = maxAmount;
        this.reverse = reverse;
        this.setGroupId(myChainId);
    }

    public QueryBlockHeaderInfosRequest(Hash hash, long maxAmount, int reverse) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.hash = hash;
        this.maxAmount = maxAmount;
        this.reverse = reverse;
    }

    /**
     * Request block header information starting from a block height, at most maxAmount headers
     */
    public QueryBlockHeaderInfosRequest(BigInteger blockNumber, long maxAmount, int reverse,
                                        BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.blockNumber = blockNumber;
        this.maxAmount = maxAmount;
        this.reverse = reverse;
        this.setGroupId(myChainId);
    }

    public QueryBlockHeaderInfosRequest(BigInteger blockNumber, long maxAmount, int reverse) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.blockNumber = blockNumber;
        this.maxAmount = maxAmount;
        this.reverse = reverse;
    }

    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public Hash getHash() {
        return hash;
    }

    public void setHash(Hash hash) {
        this.hash = hash;
    }

    public long getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(long maxAmount) {
        this.maxAmount = maxAmount;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }

    @Override
    public boolean isValid() {
        // Requires a positive maxAmount and a non-negative blockNumber, plus either a hash whose
        // hex differs from Hash.ZERO or a non-null blockNumber; the || groups only those last two.
        // For example, maxAmount 10 with blockNumber 5 and the default hash passes, while
        // maxAmount 0 or blockNumber -1 fails.
        return super.isValid() && this.maxAmount > 0
               && (this.hash != null && !this.hash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue()) 
                   || this.blockNumber != null) && this.blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        // The height is encoded as an RLP integer and the hash as its raw bytes; reverse goes
        // through encodeInt, so it is sent as a number, not a boolean.
        byte[] block_number = Rlp.encodeBigInteger(this.blockNumber);
        byte[] block_hash = Rlp.encodeElement(this.hash.getValue());
        byte[] max_amount = Rlp.encodeLong(this.maxAmount);
        byte[] is_reverse = Rlp.encodeInt(this.reverse);

        return Rlp.encodeList(super.toRlp(), block_number, block_hash, max_amount, is_reverse);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Positions 1 to 4 must match the order toRlp writes them: height, hash, maxAmount,
        // reverse.
        super.fromRlp((RlpList) list.get(0));
        this.blockNumber = ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData());
        this.hash = new Hash(list.get(2).getRlpData());
        this.maxAmount = ByteUtils.byteArrayToLong(list.get(3).getRlpData());
        this.reverse = ByteUtils.byteArrayToInt(list.get(4).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);

        // The height is stored as a BigInteger value, while the hash is written as hex text that
        // fromJson passes back to the Hash constructor.
        jsonObject.put("block_number", this.blockNumber);
        jsonObject.put("block_hash", ByteUtils.toHexString(this.hash.getValue()));
        jsonObject.put("max_amount", this.maxAmount);
        jsonObject.put("reverse", this.reverse);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.blockNumber = jsonObject.getBigInteger("block_number");
        this.hash = new Hash(jsonObject.getString("block_hash"));
        this.maxAmount = jsonObject.getLong("max_amount");
        // getIntValue yields 0 when the reverse key is absent.
        this.reverse = jsonObject.getIntValue("reverse");
    }
}
