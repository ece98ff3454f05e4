/*
 * Requests TPS and latency metrics for one node over a time window. It encodes to RLP as base
 * request fields, node id, start time and end time, decoded by position, and to JSON under
 * node_id, start_time and end_time. This is the only one of these requests whose constructor takes
 * the node before the times. There are no setters, so only constructors or decoding fill the
 * fields.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryTpsLatencyRequest extends Request {

    private long startTime;
    private long endTime;
    /**
     * Stays an empty Hash when a constructor without a node is used, so encoding still emits a
     * node id.
     */
    private Hash nodeId = new Hash();

    public QueryTpsLatencyRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_TPS_LATENCY_METRICS);
        // The zero window set here is the one equal-time case isValid accepts.
        this.startTime = 0;
        this.endTime = 0;
    }

    public QueryTpsLatencyRequest(Hash nodeId, long startTime, long endTime) {
        super(MessageType.MSG_TYPE_STATUS_REQ_TPS_LATENCY_METRICS);
        this.nodeId = nodeId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public QueryTpsLatencyRequest(long startTime, long endTime) {
        super(MessageType.MSG_TYPE_STATUS_REQ_TPS_LATENCY_METRICS);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public boolean isValid() {
        // && binds before ||, so the window must have end > start, or start = end = 0. For
        // example, start 0 and end 60 passes, start = end = 60 fails, and start 60 with end 0
        // fails.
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
        this.startTime = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        // ByteUtils must undo the Rlp.encodeLong encoding used in toRlp for the times to
        // round-trip.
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
        // The hex node_id written by toJson goes back through Hash's string constructor. Missing
        // time keys give null Longs that throw when unboxed.
        this.nodeId = new Hash(jsonObject.getString("node_id"));
        this.startTime = jsonObject.getLong("start_time");
        this.endTime = jsonObject.getLong("end_time");
    }
}
