package com.alipay.mychain.sdk.domain.transaction;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * A keyed extra field of a transaction (for example an anchor hash, a trace id or the
 * confidential-deposit flag). RLP form is [key, value].
 */
public class Extension extends MychainObject {

    private int key;

    private byte[] value = new byte[0];

    public Extension() {
    }

    /**
     * The array is kept, not copied, so a caller changing it afterwards changes what toRlp and
     * toJson write.
     */
    public Extension(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }

    @Override
    public byte[] toRlp() {
        // Key comes first, then value; fromRlp reads them at indices 0 and 1.
        return Rlp.encodeList(Rlp.encodeInt(key), Rlp.encodeElement(value));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.key = ByteUtils.byteArrayToInt(rlpList.get(0).getRlpData());
        this.value = rlpList.get(1).getRlpData();
    }

    /**
     * The value is written as hex, which fromJson reads back.
     */
    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("key", key);
        jsonObject.put("value", ByteUtils.toHexString(value));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A missing key reads as 0 through getIntValue.
        this.key = jsonObject.getIntValue("key");
        this.value = ByteUtils.hexStringToBytes(jsonObject.getString("value"));
    }
}
