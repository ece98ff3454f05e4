/*
 * Registers a listener on one account identity, using either pull or push delivery. In RLP the
 * layout is [base fields, type code, identity bytes], with the type placed before the identity. In
 * JSON these are event_type and a hex id. isValid needs a non-zero identity and a type of PULL or
 * PUSH.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * 监控账户请求消息
 * listen account event request
 *
 */
public class ListenAccountEventRequest extends Request {

    private Identity id;
    /**
     * Defaults to PULL when the no-argument constructor is used.
     */
    private EventModelType type = EventModelType.PULL;

    public ListenAccountEventRequest(Identity id, EventModelType type) {
        super(MessageType.MSG_TYPE_EVENT_REQ_ACCOUNT);
        this.id = id;
        this.type = type;
    }

    public ListenAccountEventRequest() {
        super(MessageType.MSG_TYPE_EVENT_REQ_ACCOUNT);
    }

    @Override
    public boolean isValid(){
        // Identity is compared to the zero identity by hex string, ignoring case; any other type
        // value besides PULL or PUSH fails.
        return super.isValid()
                && id != null
                && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && type != null
                && (type.equals(EventModelType.PULL) || type.equals(EventModelType.PUSH) );
    }


    public Identity getIdentity() {
        return id;
    }

    public void setIdentity(Identity id) {
        this.id = id;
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
        byte[] idBuf = Rlp.encodeElement(this.id.getValue());
        // The order is type, then id; fromRlp reads position 1 as the type and position 2 as the
        // identity, so the two must change together.
        return Rlp.encodeList(super.toRlp(), typeBuf, idBuf);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        super.fromRlp((RlpList) rlp.get(0));
        this.type = EventModelType.valueOf(ByteUtils.byteArrayToInt(rlp.get(1).getRlpData()));
        this.id = new Identity(rlp.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        json.put("event_type", this.type.getCode());
        json.put("id", ByteUtils.toHexString(this.id.getValue()));
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        this.type = EventModelType.valueOf(json.getIntValue("event_type"));
        // The id comes back from its hex string through the Identity string constructor.
        this.id = new Identity(json.getString("id"));
    }

}
