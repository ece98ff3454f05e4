/*
 * Requests a full block by number or by hash, with the same layout as the block-header query but
 * the block-query message type. Defaults are block number zero and a Hash from its no-argument
 * constructor. Constructors fill one identifier and optionally the chain id via setGroupId. toRlp
 * sends parent list, number, then hash bytes, and fromRlp reads items 1 and 2 in that order. JSON
 * writes "block_number" and "hash", the hash as hex.
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_BLOCK;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeBigInteger;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeElement;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToBigInteger;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * Query block request.
 * Use hash and number one of them is enough.
 */
public class QueryBlockRequest extends Request {

  /**
   * The zero default keeps isValid's range check satisfied when the caller picks a block by hash.
   */
  private BigInteger blockNumber = BigInteger.ZERO;
  private Hash blockHash = new Hash();

  public QueryBlockRequest(Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK);
    setGroupId(chainId);
  }

  public QueryBlockRequest() {
    super(MSG_TYPE_QUERY_REQ_BLOCK);
  }

  public QueryBlockRequest(BigInteger blockNumber, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK);
    this.blockNumber = blockNumber;
    setGroupId(chainId);
  }

  public QueryBlockRequest(BigInteger blockNumber) {
    super(MSG_TYPE_QUERY_REQ_BLOCK);
    this.blockNumber = blockNumber;
  }

  public QueryBlockRequest(Hash blockHash, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK);
    this.blockHash = blockHash;
    setGroupId(chainId);
  }

  public QueryBlockRequest(Hash blockHash) {
    super(MSG_TYPE_QUERY_REQ_BLOCK);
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

  @Override
  public boolean isValid() {
    // Example: new QueryBlockRequest(BigInteger.valueOf(5)) passes the number checks, since 5 is
    // non-null and not negative, while BigInteger.valueOf(-1) fails the final comparison.
    return  super.isValid() &&
            (blockNumber != null ||
                blockHash != null &&
                    !blockHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue())
            ) &&
            blockNumber.compareTo(BigInteger.ZERO) >= 0;
  }

  @Override
  public byte[] toRlp() {
    // Number comes first and hash second, and fromRlp depends on this order.
    byte[] blockHeightBytes = encodeBigInteger(blockNumber);
    byte[] blockHashBytes = encodeElement(blockHash.getValue());
    return encodeList(super.toRlp(),
        blockHeightBytes,
        blockHashBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    // Item 1 becomes the number and item 2 the hash, mirroring toRlp.
    this.blockNumber = byteArrayToBigInteger(input.get(1).getRlpData());
    this.blockHash = new Hash(input.get(2).getRlpData());
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    output.put("block_number", this.blockNumber);
    output.put("hash", ByteUtils.toHexString(blockHash.getValue()));
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    this.blockNumber = input.getBigInteger("block_number");
    // Reads "hash" back through the Hash(String) constructor, the inverse of the hex written in
    // toJson.
    this.blockHash = new Hash(input.getString("hash"));
  }
}
