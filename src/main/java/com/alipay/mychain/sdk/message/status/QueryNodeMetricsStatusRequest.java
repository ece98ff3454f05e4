/*
 * Builds the request for accumulated transaction metrics of one node over a time window and
 * serializes it to RLP and JSON. The node is kept in a field named hash but travels as node_id.
 * toRlp and fromRlp agree on a list of base request fields, node id, start time and end time,
 * decoded by position. isValid guards the hash and the window.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryNodeMetricsStatusRequest extends Request {
    /**
     * Defaults to an empty Hash, so the constructors without a node still produce a node id
     * element.
     */
    private Hash hash = new Hash();
    /**
     * With the explicit zero defaults, the no-argument constructor gives the both-zero window that
     * isValid accepts.
     */
    private long startTime = 0;
    private long endTime = 0;

    public QueryNodeMetricsStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_ACC_TX_METRICS);
    }

    public QueryNodeMetricsStatusRequest(long startTime, long endTime) {
        super(MessageType.MSG_TYPE_STATUS_REQ_ACC_TX_METRICS);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public QueryNodeMetricsStatusRequest(long startTime, long endTime, Hash nodeHash) {
        super(MessageType.MSG_TYPE_STATUS_REQ_ACC_TX_METRICS);
        this.hash = nodeHash;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Hash getHash() {
        return this.hash;
    }

    public void setHash(Hash hash) {
        this.hash = hash;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public boolean isValid() {
        // Because && binds before ||, the test is end > start, or start = end = 0. For example,
        // start 5 and end 10 passes, start = end = 5 fails, and start = end = 0 passes.
        return super.isValid() && hash != null
                && (this.endTime > this.startTime || this.endTime == this.startTime && this.startTime == 0);
    }

    @Override
    public byte[] toRlp() {
        // The hash field is encoded as the node id element in the second slot, which fromRlp reads
        // back from index 1.
        byte[] node_id = Rlp.encodeElement(this.hash.getValue());
        byte[] start_time = Rlp.encodeLong(this.startTime);
        byte[] end_time = Rlp.encodeLong(this.endTime);

        return Rlp.encodeList(super.toRlp(), node_id, start_time, end_time);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.hash = new Hash(list.get(1).getRlpData());
        // The decoded times rely on ByteUtils reversing the Rlp.encodeLong output from toRlp.
        this.startTime = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        this.endTime = ByteUtils.byteArrayToLong(list.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(this.hash.getValue()));
        jsonObject.put("start_time", this.startTime);
        jsonObject.put("end_time", this.endTime);

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Reads the node_id key that toJson writes as hex. A missing time key yields a null Long
        // that fails when it is unboxed.
        this.hash = new Hash(jsonObject.getString("node_id"));
        this.startTime = jsonObject.getLong("start_time");
        this.endTime = jsonObject.getLong("end_time");
    }
}
