package com.alipay.mychain.sdk.message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Base of every message. The base RLP is the list [type code, sequence id]; subclasses put it at
 * index 0 of their own list. JSON carries the same two values under "msg_type" and
 * "sequence_id". MessageFactory sets the fields messageType and sequenceId by reflection, so
 * their names must stay.
 */
public class Message extends MychainObject {

    /**
     * Type of the message; decoding restores it from the wire code.
     */
    protected MessageType messageType;

    /**
     * Number the sender gives a request; the response carries the same number back.
     */
    protected long sequenceId;

    /**
     * sequenceId starts at 0 until it is set or decoded.
     */
    public Message(MessageType messageType) {
        this.messageType = messageType;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    /**
     * A message is valid when it has a known type.
     *
     * @return whether the message may be sent
     */
    public boolean isValid() {
        // Only a null or MSG_TYPE_INVALID type counts as invalid. sequenceId is not checked, so 0
        // passes.
        return messageType != null && messageType != MessageType.MSG_TYPE_INVALID;
    }

    @Override
    public byte[] toRlp() {
        // messageType must be non-null here and in toJson. The order [type, sequence id] is the
        // one fromRlp reads.
        return Rlp.encodeList(Rlp.encodeInt(messageType.getValue()), Rlp.encodeLong(sequenceId));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        // Unlike fromJson, both items are required here and both fields are always overwritten.
        messageType = MessageType.valueOf(ByteUtils.byteArrayToInt(rlpList.get(0).getRlpData()));
        sequenceId = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // The type goes out as its numeric value, not its name, matching what fromJson reads with
        // getIntValue.
        jsonObject.put("msg_type", messageType.getValue());
        jsonObject.put("sequence_id", sequenceId);
    }

    /**
     * Reads the type and sequence id back; a missing key keeps the current value, so JSON written
     * by hand without a type still decodes into the class's own type.
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        if (jsonObject.containsKey("msg_type")) {
            messageType = MessageType.valueOf(jsonObject.getIntValue("msg_type"));
        }
        if (jsonObject.containsKey("sequence_id")) {
            sequenceId = jsonObject.getLongValue("sequence_id");
        }
    }
}
