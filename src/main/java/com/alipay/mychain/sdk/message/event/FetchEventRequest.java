/*
 * Asks to pull pending data for one event listener id. The id follows the base fields as a single
 * big integer in RLP, and is stored as filter_id in JSON.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

    /**
     * 事件拉取请求
     * event fetch request
     *
     */
    public class FetchEventRequest extends Request {

        private BigInteger eventId;

        public FetchEventRequest(BigInteger eventId) {
            super(MessageType.MSG_TYPE_EVENT_REQ_FETCH);
            this.eventId = eventId;
        }

    public FetchEventRequest() {
        super(MessageType.MSG_TYPE_EVENT_REQ_FETCH);
    }

    @Override
    public boolean isValid(){
        // Only strictly positive ids pass: 0 is rejected, 1 is accepted.
        return super.isValid()
                && eventId != null
                && eventId.compareTo(BigInteger.ZERO) > 0;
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
        // getBigInteger gives null when filter_id is absent, which makes isValid fail.
        this.eventId = json.getBigInteger("filter_id");
    }

}
