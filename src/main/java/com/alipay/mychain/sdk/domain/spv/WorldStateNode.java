/*
 * Carries one proof node: a byte array and two int indices, which the JSON form names
 * next_key_begin_index and next_key_end_index. It serializes as a three-item RLP list [data,
 * beginIndex, endIndex] and as a JSON object with data in hex. WorldStateProof embeds each node's
 * encoding inside its own list.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class WorldStateNode extends MychainObject {
    private byte[]  data;

    private int     beginIndex;

    private int     endIndex;

    public WorldStateNode(byte[] data, int beginIndex, int endIndex) {
        this.data = data;
        this.beginIndex = beginIndex;
        this.endIndex = endIndex;
    }

    public WorldStateNode() {
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getBeginIndex() {
        return beginIndex;
    }

    public void setBeginIndex(int beginIndex) {
        this.beginIndex = beginIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    /**
     * The item order here must match fromRlp, which reads data, begin and end by position 0, 1 and
     * 2.
     */
    @Override
    public byte[] toRlp() {
        byte[] dataBytes = Rlp.encodeElement(data);
        byte[] beginIndexBytes = Rlp.encodeInt(beginIndex);
        byte[] endIndexBytes = Rlp.encodeInt(endIndex);
        return Rlp.encodeList(dataBytes, beginIndexBytes, endIndexBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        // The data element's bytes are stored directly with no conversion, unlike the two indices.
        this.data = list.get(0).getRlpData();
        this.beginIndex = ByteUtils.byteArrayToInt(list.get(1).getRlpData());
        this.endIndex = ByteUtils.byteArrayToInt(list.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("data", ByteUtils.toHexString(data));
        jsonObject.put("next_key_begin_index", this.beginIndex);
        jsonObject.put("next_key_end_index", this.endIndex);

    }

    /**
     * A missing index key reads as 0 through getIntValue.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        this.data = ByteUtils.hexStringToBytes(jsonObject.getString("data"));
        this.beginIndex = jsonObject.getIntValue("next_key_begin_index");
        this.endIndex = jsonObject.getIntValue("next_key_end_index");
    }
}
