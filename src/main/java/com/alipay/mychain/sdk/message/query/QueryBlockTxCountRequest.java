/*
 * Asks for the number of transactions in one block, named by block number, over the common Request
 * fields. Unlike the sibling requests, the block number has no default. A request from the
 * no-argument constructor therefore fails isValid until setBlockNumber or a decode fills it.
 * Encoding is the parent RLP list plus the number, and JSON uses "block_number".
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_BLOCK_TX_COUNT;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeBigInteger;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToBigInteger;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;

import java.math.BigInteger;

/**
 * Query txs count of a block request
 */
public class QueryBlockTxCountRequest extends Request {
	
  /**
   * Null until set, and isValid rejects that state.
   */
  private BigInteger blockNumber;

  /**
   * For MessageFactory, which builds the request before decoding into it.
   */
  public QueryBlockTxCountRequest() {
    super(MSG_TYPE_QUERY_REQ_BLOCK_TX_COUNT);
  }
  
  public QueryBlockTxCountRequest(BigInteger blockNumber) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_TX_COUNT);
    this.blockNumber = blockNumber;
  }
  
  public QueryBlockTxCountRequest(BigInteger blockNumber, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_TX_COUNT);
    this.blockNumber = blockNumber;
    setGroupId(chainId);
  }
	
  public BigInteger getBlockNumber() {
    return blockNumber;
  }
  
  public void setBlockNumber(BigInteger blockNumber) {
    this.blockNumber = blockNumber;
  }
  
  @Override
  public boolean isValid() {
    // Zero counts as a valid block number; only null and negatives fail.
    return  super.isValid() &&
            blockNumber != null &&
            blockNumber.compareTo(BigInteger.ZERO) >= 0;
  }
  
  @Override
  public byte[] toRlp() {
    // Two-item list: the nested Request list, then the number, read back by index in fromRlp.
    byte[] blockNumberBytes = encodeBigInteger(blockNumber);
    return encodeList(super.toRlp(), blockNumberBytes);
  }
  
  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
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
    // A missing key leaves blockNumber null again.
    blockNumber = input.getBigInteger("block_number");
  }
}
