package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Answer to an admin task that returns data, such as a local configuration query. The RLP order is
 * [base response, data].
 */
public class AdminCommonNewResponse extends Response {

    /**
     * Data the task returned; empty when it returned none.
     */
    private byte[] data = new byte[0];

    public AdminCommonNewResponse() {
        super(MessageType.MSG_TYPE_ADMIN_RESP_COMMON_NEW);
    }

    public void setData(byte[] data) {
        // The array is kept rather than copied, so later writes to it show up in this response.
        this.data = data;
    }

    /**
     * The returned data read as UTF-8 text.
     *
     * @return the text, empty when there is no data
     */
    public String getDataAsString() {
        // This decodes the raw bytes as text. The JSON form, by contrast, carries the same bytes
        // as hex.
        return ByteUtils.byteArrayToString(data);
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(data));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The element is taken as is. An empty element gives zero-length data, the same as the
        // initial value.
        this.data = rlpList.get(1).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // "data" goes out as hex, not as the text that getDataAsString returns.
        jsonObject.put("data", ByteUtils.toHexString(data));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.data = ByteUtils.hexStringToBytes(jsonObject.getString("data"));
    }
}
