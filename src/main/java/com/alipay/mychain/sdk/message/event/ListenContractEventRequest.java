/*
 * Registers a listener on one contract identity, using either pull or push delivery. It has the
 * same shape as the account listener: [base fields, type code, identity bytes] in RLP, and
 * event_type plus a hex id in JSON. An optional constructor also sets the group id from a chain
 * id. isValid needs a non-zero identity and a type of PULL or PUSH.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class ListenContractEventRequest extends Request {

    private Identity id;
    /**
     * Defaults to PULL when the no-argument constructor is used.
     */
    private EventModelType type = EventModelType.PULL;

    public ListenContractEventRequest(Identity id, EventModelType type) {
        super(MessageType.MSG_TYPE_EVENT_REQ_CONTRACT);
        this.id = id;
        this.type = type;
    }

    public ListenContractEventRequest(Identity id, EventModelType type, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(id, type);
        // The chain id becomes the group id of the base request.
        setGroupId(myChainId);
    }

    public ListenContractEventRequest() {
        super(MessageType.MSG_TYPE_EVENT_REQ_CONTRACT);
    }

    @Override
    public boolean isValid(){
        // Zero identity is detected by comparing hex strings case-insensitively; a null id or a
        // null type fails before any method is called on it.
        return super.isValid()
                && id != null
                && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && type != null
                && (type.equals(EventModelType.PULL) || type.equals(EventModelType.PUSH) );
    }


    /**
     * Always returns the contract-listen type, the same constant passed to super.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.MSG_TYPE_EVENT_REQ_CONTRACT;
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
        // The type goes before the id; fromRlp relies on position 1 being the type and position 2
        // the identity.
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
        // A missing event_type yields code 0 through getIntValue, and the id is parsed from its
        // hex string.
        this.id = new Identity(json.getString("id"));
    }

}
