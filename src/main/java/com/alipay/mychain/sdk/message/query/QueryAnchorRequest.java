/*
 * Carries an anchor-data query on top of the common Request fields: a flag asking for the latest
 * data, plus a block number. Serialization emits a three-item RLP list of parent list, one flag
 * byte and block number, and fromRlp reads the same positions. JSON uses the keys "latest" and
 * "block_number".
 */
package com.alipay.mychain.sdk.message.query;

import static com.alipay.mychain.sdk.message.MessageType.MSG_TYPE_QUERY_REQ_ANCHOR_DATA;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeBigInteger;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeByte;
import static com.alipay.mychain.sdk.rlp.Rlp.encodeList;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToBigInteger;
import static com.alipay.mychain.sdk.utils.ByteUtils.byteArrayToInt;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;

import java.math.BigInteger;

/**
 * Query anchor data request.
 */
public class QueryAnchorRequest extends Request {

  /**
   * With these defaults a fresh request asks for latest with block 0, which already satisfies this
   * class's own number checks.
   */
  private boolean latest = true;
  private BigInteger blockNumber = BigInteger.ZERO;

  public QueryAnchorRequest() {
    super(MSG_TYPE_QUERY_REQ_ANCHOR_DATA);
  }

  public QueryAnchorRequest(Fixed20ByteArray chainId) {
    super(MSG_TYPE_QUERY_REQ_ANCHOR_DATA);
    setGroupId(chainId);
  }

  /**
   * The field is primitive, so this boxes on return, and the setter's unboxing throws
   * NullPointerException for a null argument.
   */
  public Boolean getLatest() {
    return latest;
  }

  public void setLatest(Boolean latest) {
    this.latest = latest;
  }

  public BigInteger getBlockNumber() {
    return blockNumber;
  }

  public void setBlockNumber(BigInteger blockNumber) {
    this.blockNumber = blockNumber;
  }

  @Override
  public boolean isValid() {
    // Negative numbers fail and zero is allowed.
    return  super.isValid() &&
            blockNumber != null &&
            blockNumber.compareTo(BigInteger.ZERO) >= 0;
  }

  @Override
  public byte[] toRlp() {
    // The flag goes out as a single byte, 1 for true and 0 for false; fromRlp treats any nonzero
    // value as true.
    byte[] latestBytes = encodeByte(latest ? (byte) 1 : (byte) 0);
    byte[] blockHeightBytes = encodeBigInteger(blockNumber);
    return encodeList(super.toRlp(),
                      latestBytes,
                      blockHeightBytes);
  }

  @Override
  public void fromRlp(RlpList input) {
    super.fromRlp((RlpList) input.get(0));
    this.latest = byteArrayToInt(input.get(1).getRlpData()) != 0;
    this.blockNumber = byteArrayToBigInteger(input.get(2).getRlpData());
  }

  @Override
  public void toJson(JSONObject output) {
    super.toJson(output);
    output.put("latest", latest);
    output.put("block_number", blockNumber);
  }

  @Override
  public void fromJson(JSONObject input) {
    super.fromJson(input);
    // A missing key leaves blockNumber null, which isValid then rejects.
    this.blockNumber = input.getBigInteger("block_number");
    // getBooleanValue yields false when the key is absent, so JSON without "latest" turns the flag
    // off rather than keeping the default true.
    this.latest = input.getBooleanValue("latest");
  }
}
