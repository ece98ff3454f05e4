/*
 * Reply to a listen request, carrying the listener id as a big integer. It is encoded after the
 * base response fields, and in JSON it uses the filter_id key, the same key that FetchEventRequest
 * reads.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * 事件监控响应消息
 *
 */
public class ListenEventResponse extends Response {

    private BigInteger eventId;

    public ListenEventResponse() {
        super(MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID);
    }

    public ListenEventResponse(BigInteger eventId) {
        super(MessageType.MSG_TYPE_EVENT_RESP_FILTER_ID);
        this.eventId = eventId;
    }

    public BigInteger getEventId() {
        return eventId;
    }

    public void setEventId(BigInteger eventId) {
        this.eventId = eventId;
    }

    @Override
    public byte[] toRlp() {
        byte[] msgIdBuf = Rlp.encodeBigInteger(this.eventId);
        // Layout is [base fields, id]; fromRlp reads position 1 back as the id.
        return Rlp.encodeList(super.toRlp(), msgIdBuf);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        super.fromRlp((RlpList) rlp.get(0));
        this.eventId = ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        json.put("filter_id", this.eventId);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // getBigInteger leaves the id null when filter_id is absent.
        this.eventId = json.getBigInteger("filter_id");
    }
}
