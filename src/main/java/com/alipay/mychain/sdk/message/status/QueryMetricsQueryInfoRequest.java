/*
 * Carries a request for metrics over a time window for one node, made of a node hash plus start
 * and end times, and serializes it to RLP and JSON. toRlp and fromRlp share a four-slot list (base
 * request fields, node id, start time, end time) and read it back by position, so a change to one
 * order must be made in the other. isValid checks the node and the window before the message is
 * used.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryMetricsQueryInfoRequest extends Request {

    private long startTime;
    private long endTime;
    /**
     * Starts as an empty Hash, so the constructors that take no node still encode a node id
     * element. setNodeId(null) makes isValid false and makes toRlp and toJson throw.
     */
    private Hash nodeId = new Hash();

    public QueryMetricsQueryInfoRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_QUERY_METRICS);
    }

    public QueryMetricsQueryInfoRequest(long startTime, long endTime) {
        super(MessageType.MSG_TYPE_STATUS_REQ_QUERY_METRICS);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public QueryMetricsQueryInfoRequest(long startTime, long endTime, Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_QUERY_METRICS);
        this.startTime = startTime;
        this.endTime = endTime;
        this.nodeId = nodeId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public void setNodeId(Hash nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public boolean isValid() {
        // && binds before ||, so a window passes only when end is strictly after start, or when
        // both are zero. For example, start 100 and end 200 passes, start = end = 100 fails, start
        // = end = 0 passes, and start 200 with end 100 fails.
        return super.isValid() && this.nodeId != null
                && (this.endTime > this.startTime || this.endTime == this.startTime && this.startTime == 0);
    }

    @Override
    public byte[] toRlp() {
        byte[] node_id = Rlp.encodeElement(this.nodeId.getValue());
        byte[] start_time = Rlp.encodeLong(this.startTime);
        byte[] end_time = Rlp.encodeLong(this.endTime);

        return Rlp.encodeList(super.toRlp(), node_id, start_time, end_time);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.nodeId = new Hash(list.get(1).getRlpData());
        // The times are decoded from the raw element bytes by ByteUtils, which mirrors the
        // Rlp.encodeLong calls in toRlp.
        this.startTime = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        this.endTime = ByteUtils.byteArrayToLong(list.get(3).getRlpData());

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(this.nodeId.getValue()));
        jsonObject.put("start_time", this.startTime);
        jsonObject.put("end_time", this.endTime);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // toJson writes the node id as hex, and that string is handed back to Hash's constructor
        // here. A missing start_time or end_time gives a null Long, and unboxing it into the long
        // field throws NullPointerException.
        this.nodeId = new Hash(jsonObject.getString("node_id"));
        this.startTime = jsonObject.getLong("start_time");
        this.endTime = jsonObject.getLong("end_time");
    }
}
