/*
 * Requests a block header located by a timestamp, adding one long to the common Request fields.
 * Constructors set the timestamp and, optionally, the chain id through setGroupId. RLP output is
 * the parent list followed by the encoded long, read back by position in fromRlp; JSON uses the
 * key "timestamp".
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeLong;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToLong;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;

/**
 * Query block header via timestamp request.
 */
public class QueryBlockHeaderByTimestampRequest extends Request {

  /**
   * Zero means unset and isValid rejects it, so a timestamp must come from a constructor or the
   * setter before sending.
   */
  private long timestamp = 0;

  public QueryBlockHeaderByTimestampRequest(Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS);
    setGroupId(chainId);
  }

  public QueryBlockHeaderByTimestampRequest() {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS);
  }

  public QueryBlockHeaderByTimestampRequest(long timestamp, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS);
    this.timestamp = timestamp;
    setGroupId(chainId);
  }

  public QueryBlockHeaderByTimestampRequest(long timestamp) {
    super(MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS);
    this.timestamp = timestamp;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  @Override
  public boolean isValid() {
    // Only the timestamp is checked here: any value of 1 or more passes, while zero and negatives
    // fail.
    return timestamp > 0;
  }

  @Override
  public byte[] toRlp() {
    byte[] timestampBytes = encodeLong(timestamp);
    return encodeList(super.toRlp(), timestampBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    // Item 1 is decoded as a long to match encodeLong in toRlp.
    timestamp = byteArrayToLong(input.get(1).getRlpData());
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    output.put("timestamp", timestamp);
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    // getLong returns a Long, and unboxing it into the primitive field throws NullPointerException
    // when the key is missing.
    timestamp = input.getLong("timestamp");
  }

}
