/*
 * Registers a listener for events that match a list of topic strings, using either pull or push
 * delivery. In RLP the layout is [base fields, type code, [topic...]], and in JSON it is
 * event_type plus a topics array. isValid needs at least one topic and a type of PULL or PUSH. An
 * optional constructor also sets the group id from a chain id.
 */
package com.alipay.mychain.sdk.message.event;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多主题事件监控消息
 * listening multiple topic event request
 *
 */
public class ListenTopicsEventRequest extends Request {

    private List<String> topics;
    /**
     * Defaults to PULL when the no-argument constructor is used.
     */
    private EventModelType type = EventModelType.PULL;

    public ListenTopicsEventRequest(List<String> topics, EventModelType type) {
        super(MessageType.MSG_TYPE_EVENT_REQ_TOPICS);
        this.topics = topics;
        this.type = type;
    }

    public ListenTopicsEventRequest(List<String> topics, EventModelType type, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(topics, type);
        setGroupId(myChainId);
    }

    public ListenTopicsEventRequest() {
        super(MessageType.MSG_TYPE_EVENT_REQ_TOPICS);
    }

    @Override
    public boolean isValid(){
        // Both a null topic list and an empty one are rejected, as is a null type or any type
        // other than PULL or PUSH.
        return super.isValid()
                && this.topics != null
                && this.topics.size() > 0
                && type != null
                && (type.equals(EventModelType.PULL) || type.equals(EventModelType.PUSH) );
    }


    /**
     * Always returns the topics-listen type, the same constant passed to super.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.MSG_TYPE_EVENT_REQ_TOPICS;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public EventModelType getType() {
        return type;
    }

    public void setType(EventModelType type) {
        this.type = type;
    }

    @Override
    public byte[] toRlp() {
        // The type code is encoded before the topics, since fromRlp expects it at position 1.
        byte[] typeBuf = Rlp.encodeInt(this.type.getCode());

        List<byte[]> data = new ArrayList<byte[]>();

        for (String topic : this.topics) {
            // Each topic is encoded as a string element; fromRlp turns the bytes back with
            // byteArrayToString.
            byte[] topicBuf = Rlp.encodeString(topic);
            data.add(topicBuf);
        }

        // topics must be non-null here, as the loop iterates it directly.
        return Rlp.encodeList(super.toRlp(), typeBuf, Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlp) {
        super.fromRlp((RlpList) rlp.get(0));
        this.type = EventModelType.valueOf(ByteUtils.byteArrayToInt(rlp.get(1).getRlpData()));

        this.topics = new ArrayList<String>();
        // Position 2 holds the nested list of topic elements.
        RlpList data = (RlpList) rlp.get(2);
        for (RlpElement element : data) {
            this.topics.add(ByteUtils.byteArrayToString(element.getRlpData()));
        }
    }

    @Override
    public void toJson(JSONObject json) {
        super.toJson(json);
        json.put("event_type", this.type.getCode());
        JSONArray jsonArray = new JSONArray();
        // A null topic list is written as an empty JSON array rather than being left out.
        if (this.topics != null) {
            for (String item : this.topics) {
                jsonArray.add(item);
            }
        }
        json.put("topics", jsonArray);
    }

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        this.type = EventModelType.valueOf(json.getIntValue("event_type"));
        // A missing topics key leaves an empty list, which isValid then rejects.
        this.topics = new ArrayList<String>();
        JSONArray jsonArray = json.getJSONArray("topics");
        if (jsonArray != null) {
            for (Object val : jsonArray) {
                // Each array item must be a JSON string; the cast throws ClassCastException for
                // any other value type.
                this.topics.add((String) val);
            }
        }
    }
}
