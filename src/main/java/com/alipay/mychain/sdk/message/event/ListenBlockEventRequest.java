/*
 * Registers a listener for block construction events, whose only payload is the pull or push mode.
 * The mode follows the base fields in RLP as [base, code], and appears as event_type in JSON. An
 * optional constructor also sets the group id from a chain id.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * 建块事件监控消息
 * listening block's construction event request
 *
 */
public class ListenBlockEventRequest extends Request {

    /**
     * Defaults to PULL when no mode is given.
     */
    private EventModelType type = EventModelType.PULL;

    public ListenBlockEventRequest() {
        super(MessageType.MSG_TYPE_EVENT_REQ_BLOCK);
    }

    public ListenBlockEventRequest(EventModelType type) {
        super(MessageType.MSG_TYPE_EVENT_REQ_BLOCK);
        this.type = type;
    }

    public ListenBlockEventRequest(EventModelType type, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(type);
        // The chain id becomes the group id of the base request.
        setGroupId(myChainId);
    }

    @Override
    public boolean isValid(){
        return super.isValid()
                && type != null
                && (type.equals(EventModelType.PULL) || type.equals(EventModelType.PUSH) );
    }


    /**
     * Always returns the fixed block-listen type, the same constant passed to super.
     */
    @Override
    public MessageType getMessageType() {

        return MessageType.MSG_TYPE_EVENT_REQ_BLOCK;
    }

    public EventModelType getType() {
        return type;
    }

    public void setType(EventModelType type) {
        this.type = type;
    }

    @Override
    public byte[] toRlp() {
        byte[] typeBuf = Rlp.encodeInt(this.type.getCode());
        // Layout is [base fields, type code]; fromRlp reads position 1 back.
        return Rlp.encodeList(super.toRlp(), typeBuf);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        super.fromRlp((RlpList) rlp.get(0));
        this.type = EventModelType.valueOf(ByteUtils.byteArrayToInt(rlp.get(1).getRlpData()));
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        json.put("event_type", this.type.getCode());
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // A missing event_type yields code 0 via getIntValue, which is then given to valueOf.
        this.type = EventModelType.valueOf(json.getIntValue("event_type"));
    }
}
