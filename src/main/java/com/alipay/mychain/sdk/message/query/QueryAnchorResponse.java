/*
 * Holds the raw anchor bytes returned for an anchor-data query, on top of the common Response
 * fields. The RLP form is a two-item list, parent list then the bytes. JSON stores the bytes as
 * hex under "anchor_data", decoded back with the same Hex codec.
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_RESP_ANCHOR_DATA;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeElement;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.RlpList;

import org.bouncycastle.util.encoders.Hex;

/**
 * Response of anchor data query
 */
public class QueryAnchorResponse extends Response {

  private byte[] anchorData;

  public QueryAnchorResponse() {
    super(MSG_TYPE_QUERY_RESP_ANCHOR_DATA);
  }

  /**
   * Returns the stored array itself, so changes the caller makes show up in later encodes.
   */
  public byte[] getAnchorData() {
    return anchorData;
  }

  public void setAnchorData(byte[] anchorData) {
    this.anchorData = anchorData;
  }

  @Override
  public byte[] toRlp() {
    byte[] anchorDataBytes = encodeElement(anchorData);
    return encodeList(super.toRlp(), anchorDataBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    // Takes the decoded element's bytes as they are, with no length check.
    this.anchorData = input.get(1).getRlpData();
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    output.put("anchor_data", Hex.toHexString(anchorData));
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    this.anchorData = Hex.decode(input.getString("anchor_data"));
  }
}
