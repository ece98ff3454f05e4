/*
 * Converts one receipt log between RLP, JSON and fastjson's bean form. toRlp writes the emitter's
 * identity bytes, a nested list with one string per topic, and the raw data. fromRlp reads those
 * three positions back and turns each topic's bytes into a String. JSON keeps to and log_data as
 * hex and topics as a plain string array. The decoders build new objects and lists instead of
 * filling the existing ones.
 */
package com.alipay.mychain.sdk.domain.transaction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One event log of a receipt: the contract that emitted it, its topics and its data. RLP form is
 * [to, [topic...], log data], each topic a UTF-8 string as in ListenTopicsEventRequest. The
 * getters and setters give fastjson's bean form of a receipt's logs (see TransactionReceipt).
 */
public class LogEntry extends MychainObject {

    /**
     * Every field has a non-null default, so an unfilled entry still encodes.
     */
    private Identity to = new Identity();

    private List<String> topics = new ArrayList<String>();

    private byte[] logData = new byte[0];

    public LogEntry() {
    }

    /**
     * Keeps the given references as they are, so later changes to the caller's topic list show up
     * in this entry.
     */
    public LogEntry(Identity to, List<String> topics, byte[] logData) {
        this.to = to;
        this.topics = topics;
        this.logData = logData;
    }

    public Identity getTo() {
        return to;
    }

    public void setTo(Identity to) {
        this.to = to;
    }

    public List<String> getTopics() {
        return topics;
    }

    public void setTopics(List<String> topics) {
        this.topics = topics;
    }

    public byte[] getLogData() {
        return logData;
    }

    public void setLogData(byte[] logData) {
        this.logData = logData;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> topicItems = new ArrayList<byte[]>();
        for (String topic : topics) {
            topicItems.add(Rlp.encodeString(topic));
        }
        // An empty topic list still yields an empty nested list, which keeps the log data at index
        // 2.
        return Rlp.encodeList(Rlp.encodeElement(to.getValue()), Rlp.encodeList(topicItems),
            Rlp.encodeElement(logData));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.to = new Identity(rlpList.get(0).getRlpData());
        this.topics = new ArrayList<String>();
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            this.topics.add(ByteUtils.byteArrayToString(element.getRlpData()));
        }
        this.logData = rlpList.get(2).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("to", to.hexStrValue());
        JSONArray topicArray = new JSONArray();
        // addAll copies the topic strings into a new array, so the JSON does not share the entry's
        // list.
        topicArray.addAll(topics);
        jsonObject.put("topics", topicArray);
        jsonObject.put("log_data", ByteUtils.toHexString(logData));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.to = new Identity(jsonObject.getString("to"));
        this.topics = new ArrayList<String>();
        JSONArray topicArray = jsonObject.getJSONArray("topics");
        // topics is required: a missing key gives a null array, and the loop fails on size().
        for (int i = 0; i < topicArray.size(); i++) {
            this.topics.add(topicArray.getString(i));
        }
        this.logData = ByteUtils.hexStringToBytes(jsonObject.getString("log_data"));
    }
}
