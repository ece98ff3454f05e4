/*
 * Reply carrying one fetched event, made of a type code and raw data bytes. In RLP these follow
 * the base fields as [base, code, data]. In JSON they appear as event_type, holding the numeric
 * code, and event_data, holding a hex string.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.event.EventDataType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * 事件拉取响应消息
 */
public class FetchEventResponse extends Response {

    /**
     * Stays Default when the no-argument constructor is used and nothing is decoded yet.
     */
    private EventDataType type = EventDataType.Default;

    private byte[] data;

    public FetchEventResponse() {
        super(MessageType.MSG_TYPE_EVENT_RESP_FETCH);
    }

    public FetchEventResponse(EventDataType type, byte[] data) {
        super(MessageType.MSG_TYPE_EVENT_RESP_FETCH);
        this.type = type;
        this.data = data;
    }

    public EventDataType getType() {
        return type;
    }

    public void setType(EventDataType type) {
        this.type = type;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] toRlp() {
        // Only the enum's integer code goes on the wire; fromRlp maps it back with valueOf.
        byte[] type = Rlp.encodeInt(this.type.getCode());
        byte[] data = Rlp.encodeElement(this.data);

        return Rlp.encodeList(super.toRlp(), type, data);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        super.fromRlp((RlpList) rlp.get(0));
        // The bytes at position 1 are read as an int code and turned back into the enum.
        this.type = EventDataType.valueOf(ByteUtils.byteArrayToInt(rlp.get(1).getRlpData()));
        this.data = rlp.get(2).getRlpData();
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        json.put("event_type", this.type.getCode());
        json.put("event_data", ByteUtils.toHexString(this.data));
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // getIntValue yields 0 for a missing event_type, so code 0 is what gets passed to valueOf.
        this.type = EventDataType.valueOf(json.getIntValue("event_type"));
        this.data = ByteUtils.hexStringToBytes(json.getString("event_data"));
    }

}
