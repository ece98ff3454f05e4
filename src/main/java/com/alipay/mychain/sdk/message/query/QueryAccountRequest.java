/*
 * Builds and parses the request that asks for an account by its Identity, stacked on the common
 * Request fields and tagged with the account-query message type. The identity is given at
 * construction or set later, and a chain id, when given, goes through setGroupId. toRlp and
 * fromRlp agree on a two-item list: the parent's own list first, then the identity bytes. toJson
 * and fromJson use the key "id" holding hex. toRlp and toJson read id without a null check, so a
 * request with no identity fails there; isValid reports that case beforehand.
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_ACCOUNT;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeElement;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Query account information request.
 */
public class QueryAccountRequest extends Request {

  private Identity id;

  public QueryAccountRequest(Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_ACCOUNT);
    setGroupId(chainId);
  }

  public QueryAccountRequest() {
    super(MSG_TYPE_QUERY_REQ_ACCOUNT);
  }

  public QueryAccountRequest(Identity id) {
    super(MSG_TYPE_QUERY_REQ_ACCOUNT);
    this.id = id;
  }

  public QueryAccountRequest(Identity id, Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_ACCOUNT);
    this.id = id;
    setGroupId(chainId);
  }

  public Identity getId() {
    return id;
  }

  public void setId(Identity id) {
    this.id = id;
  }

  @Override
  public boolean isValid() {
    // Rejects a missing identity and one whose hex text matches Identity.ZERO's, compared
    // case-insensitively.
    return super.isValid() && id != null && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
  }

  @Override
  public byte[] toRlp() {
    // Item 0 is the nested Request list and item 1 the raw identity bytes; fromRlp reads them back
    // by these indexes, so the order must not change.
    byte[] idBytes = encodeElement(id.getValue());
    return encodeList(super.toRlp(), idBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    this.id = new Identity(input.get(1).getRlpData());
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    // Written as hex text; fromJson hands the same string to the Identity constructor to rebuild
    // it.
    output.put("id", ByteUtils.toHexString(id.getValue()));
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    this.id = new Identity(input.getString("id"));
  }

}
