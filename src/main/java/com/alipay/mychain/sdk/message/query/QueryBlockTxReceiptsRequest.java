/*
 * Requests the transaction receipts and transaction hashes of one block, named by its number, over
 * the common Request fields. The number defaults to zero and can be given with or without a chain
 * id, which goes through setGroupId. Serialization is the parent RLP list followed by the number,
 * and JSON uses "block_number"; decoding reads both from the same position and key.
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeBigInteger;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToBigInteger;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;

import java.math.BigInteger;

/**
 * Request of querying transaction receipt and transaction hash.
 */
public class QueryBlockTxReceiptsRequest extends Request {

  /**
   * The zero default means an unconfigured request asks for block 0 and still passes this class's
   * range check.
   */
  private BigInteger blockNumber = BigInteger.ZERO;

  public QueryBlockTxReceiptsRequest(Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH);
    setGroupId(chainId);
  }

  public QueryBlockTxReceiptsRequest() {
    super(MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH);
  }

  public QueryBlockTxReceiptsRequest(BigInteger blockNumber, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH);
    this.blockNumber = blockNumber;
    setGroupId(chainId);
  }

  public QueryBlockTxReceiptsRequest(BigInteger blockNumber) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_RECEIPTS_AND_HASH);
    this.blockNumber = blockNumber;
  }

  public BigInteger getBlockNumber() {
    return blockNumber;
  }

  /**
   * A null here makes isValid fail until a number is set again.
   */
  public void setBlockNumber(BigInteger blockNumber) {
    this.blockNumber = blockNumber;
  }

  @Override
  public boolean isValid() {
    // Example: block 10 passes, block -1 fails compareTo, and null fails the null test before
    // compareTo is reached.
    return  super.isValid() &&
            blockNumber != null &&
            blockNumber.compareTo(BigInteger.ZERO) >= 0;
  }

  @Override
  public byte[] toRlp() {
    byte[] blockNumberBytes = encodeBigInteger(blockNumber);
    return encodeList(super.toRlp(), blockNumberBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    // Item 0 was consumed by the parent, so item 1 is the number.
    blockNumber = byteArrayToBigInteger(input.get(1).getRlpData());
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    output.put("block_number", blockNumber);
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    // getBigInteger yields null when the key is absent.
    blockNumber = input.getBigInteger("block_number");
  }
}
