/*
 * Carries the answer to a transaction-count query, the block number and that block's transaction
 * count, over the common Response fields. Both start null, and the class has getters but no
 * setters, so only fromRlp or fromJson fills them. RLP order is parent list, number, count, and
 * the JSON keys are "block_number" and "tx_count".
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_RESP_BLOCK_TX_COUNT;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeBigInteger;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToBigInteger;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.math.BigInteger;

/**
 * Response of tx count query
 */
public class QueryBlockTxCountResponse extends Response {

  private BigInteger blockNumber = null;

  /**
   * Kept as BigInteger, so a count is not limited to the long range.
   */
  private BigInteger transactionCount = null;

  public QueryBlockTxCountResponse() {
    super(MSG_TYPE_QUERY_RESP_BLOCK_TX_COUNT);
  }

  public BigInteger getBlockNumber() {
    return blockNumber;
  }

  public BigInteger getTransactionCount() {
    return transactionCount;
  }

  @Override
  public byte[] toRlp() {
    byte[] blockNumberBytes = encodeBigInteger(blockNumber);
    byte[] transactionCountBytes = encodeBigInteger(transactionCount);
    return encodeList(super.toRlp(), blockNumberBytes, transactionCountBytes);
  }
  
  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    blockNumber = byteArrayToBigInteger(input.get(1).getRlpData());
    // Item 2 is the count; swapping it with item 1 would mix up number and count without any
    // error.
    transactionCount = byteArrayToBigInteger(input.get(2).getRlpData());
  }
  
  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    output.put("block_number", blockNumber);
    // The JSON key differs from the field name: the count goes under "tx_count", which fromJson
    // reads back.
    output.put("tx_count", transactionCount);
  }
  
  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    blockNumber = input.getBigInteger("block_number");
    transactionCount = input.getBigInteger("tx_count");
  }
}
