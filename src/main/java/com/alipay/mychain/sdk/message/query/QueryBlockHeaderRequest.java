/*
 * Requests a block header named by block number or by block hash, on top of the common Request
 * fields. Both fields have defaults, zero and a Hash from its no-argument constructor, and each
 * constructor sets at most one of them plus, optionally, the chain id. Both identifiers are always
 * encoded: RLP is a three-item list of parent list, number and hash bytes, and JSON carries "hash"
 * as hex and "block_number". fromRlp and fromJson restore them by the same positions and keys.
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER;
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
 * Query block header request.
 * Use hash and number one of them is enough.
 */
public class QueryBlockHeaderRequest extends Request {

  /**
   * Stays at zero when the request is built from a hash, so a hash-built request still sends
   * number 0 alongside the hash.
   */
  private BigInteger blockNumber = BigInteger.ZERO;
  /**
   * Made with the no-argument Hash constructor; its bytes are what toRlp sends when only a number
   * was given.
   */
  private Hash blockHash = new Hash();

  public QueryBlockHeaderRequest(Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
    setGroupId(chainId);
  }

  public QueryBlockHeaderRequest() {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
  }

  public QueryBlockHeaderRequest(BigInteger blockNumber, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
    this.blockNumber = blockNumber;
    setGroupId(chainId);
  }

  public QueryBlockHeaderRequest(BigInteger blockNumber) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
    this.blockNumber = blockNumber;
  }

  public QueryBlockHeaderRequest(Hash blockHash, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
    this.blockHash = blockHash;
    setGroupId(chainId);
  }

  public QueryBlockHeaderRequest(Hash blockHash) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER);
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
    // With the defaults, a number of 0 is non-null for the grouped clause and meets the final
    // range check. So a request built from a hash alone passes as long as blockNumber stays at its
    // default; setting blockNumber to -1 fails it.
    return  super.isValid() &&
            (blockNumber != null ||
               blockHash != null &&
               !blockHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue())
            ) &&
            blockNumber.compareTo(BigInteger.ZERO) >= 0;
  }

  @Override
  public byte[] toRlp() {
    // Number and hash are both written every time, in this order, and the defaults fill whichever
    // one the caller did not set.
    byte[] blockHeightBytes = encodeBigInteger(blockNumber);
    byte[] blockHashBytes = encodeElement(blockHash.getValue());
    return encodeList(super.toRlp(),
                      blockHeightBytes,
                      blockHashBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    this.blockNumber = byteArrayToBigInteger(input.get(1).getRlpData());
    this.blockHash = new Hash(input.get(2).getRlpData());
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    // This hex text is parsed back by the Hash(String) constructor in fromJson.
    output.put("hash", ByteUtils.toHexString(blockHash.getValue()));
    output.put("block_number", blockNumber);
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    this.blockHash = new Hash(input.getString("hash"));
    // A missing "block_number" key leaves the field null.
    this.blockNumber = input.getBigInteger("block_number");
  }
}
