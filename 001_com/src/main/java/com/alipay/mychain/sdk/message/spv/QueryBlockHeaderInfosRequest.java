/*
 * Describes a block-header query and converts it to and from RLP and JSON. The query starts at a
 * block number or a block hash, asks for up to maxAmount headers and carries an int flag for
 * reverse order. The fields default to block number zero, a default Hash, zero amount and flag
 * zero, so each constructor overrides only the fields it takes. toRlp and fromRlp share one fixed
 * order: base request, number, hash, amount, flag. Both sides must keep that order.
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

public class QueryBlockHeaderInfosRequest extends Request {

    /**
     * request block number
     */
    private BigInteger blockNumber = BigInteger.ZERO;

    /**
     * request block hash
     */
    private Hash       hash        = new Hash();

    /**
     * max block header amount
     */
    private long       maxAmount   = 0;

    /**
     * is reverse order
     */
    private int        reverse     = 0;

    public QueryBlockHeaderInfosRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
    }

    /**
     * This form leaves blockNumber at zero and hash at its default, so neither start field is set
     * explicitly. isValid then relies on blockNumber being non-null.
     */
    public QueryBlockHeaderInfosRequest(long maxAmount, int reverse) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.maxAmount = maxAmount;
        this.reverse = reverse;
    }

    public QueryBlockHeaderInfosRequest(BigInteger blockNumber, long maxAmount) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.blockNumber = blockNumber;
        this.maxAmount = maxAmount;
    }

    /**
     * The block number stays at zero here; the hash is the start value, and isValid looks for a
     * hash that differs from Hash.ZERO.
     */
    public QueryBlockHeaderInfosRequest(Hash hash, long maxAmount, int reverse) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_INFOS);
        this.hash = hash;
        this.maxAmount = maxAmount;
        this.reverse = reverse;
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
        // Needs a positive maxAmount and either a hash whose hex differs from Hash.ZERO's or a
        // non-null block number. The number must also be zero or more. Example: hash = ZERO,
        // blockNumber = 5, maxAmount = 10 passes through the blockNumber branch. With maxAmount =
        // 0 it fails at once.
        return super.isValid() && maxAmount > 0
               && ((hash != null && !hash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue())) || blockNumber != null)
               && blockNumber.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        // Both the number and the hash are always encoded, whichever one the request was built
        // from, so the unused one travels with its current or default value.
        byte[] blockNumberRlp = Rlp.encodeBigInteger(blockNumber);
        byte[] blockHashRlp = Rlp.encodeElement(hash.getValue());
        byte[] maxAmountRlp = Rlp.encodeLong(maxAmount);
        byte[] reversedRlp = Rlp.encodeInt(reverse);

        // Five positions in the outer list: 0 base fields, 1 number, 2 hash, 3 amount, 4 reverse
        // flag.
        return Rlp.encodeList(super.toRlp(), blockNumberRlp, blockHashRlp, maxAmountRlp,
            reversedRlp);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Reads positions 1 to 4 in the same order toRlp wrote them and turns the raw element
        // bytes back into numbers with ByteUtils.
        blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
        hash = new Hash(rlpList.get(2).getRlpData());
        maxAmount = ByteUtils.byteArrayToLong(rlpList.get(3).getRlpData());
        reverse = ByteUtils.byteArrayToInt(rlpList.get(4).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("block_number", blockNumber);
        // The hash is written as a hex string; fromJson feeds that same string back through the
        // Hash(String) constructor.
        jsonObject.put("block_hash", ByteUtils.toHexString(hash.getValue()));
        jsonObject.put("max_amount", maxAmount);
        jsonObject.put("reverse", reverse);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        blockNumber = jsonObject.getBigInteger("block_number");
        hash = new Hash(jsonObject.getString("block_hash"));
        maxAmount = jsonObject.getLong("max_amount");
        // getIntValue gives 0 when "reverse" is absent, which matches the field's default.
        reverse = jsonObject.getIntValue("reverse");
    }
}
