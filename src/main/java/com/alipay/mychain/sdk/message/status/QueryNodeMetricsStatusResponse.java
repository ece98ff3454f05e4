/*
 * Wraps a MetricsAccInfo as the response to the accumulated transaction metrics request type. It
 * encodes to RLP as base response fields followed by the info list, and to JSON with the info
 * nested under "metrics". Each decode creates a new MetricsAccInfo. The no-argument constructor
 * leaves info null, so toRlp or toJson needs it set first.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.metrics.MetricsAccInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryNodeMetricsStatusResponse extends Response {
    /**
     * Package-private, so classes in this package can reach it directly as well as through the
     * accessors.
     */
    MetricsAccInfo info;

    public QueryNodeMetricsStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_ACC_TX_METRICS);
    }

    public QueryNodeMetricsStatusResponse(MetricsAccInfo info) {
        super(MessageType.MSG_TYPE_STATUS_RESP_ACC_TX_METRICS);
        this.info = info;
    }

    public MetricsAccInfo getInfo() {
        return info;
    }

    public void setInfo(MetricsAccInfo info) {
        this.info = info;
    }

    @Override
    public byte[] toRlp() {
        byte[] info_data = this.info.toRlp();

        return Rlp.encodeList(super.toRlp(), info_data);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Index 0 is the base response list and index 1 the info list, matching toRlp's order.
        super.fromRlp((RlpList) list.get(0));
        this.info = new MetricsAccInfo();
        this.info.fromRlp((RlpList) list.get(1));

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.info.toJson(object);
        // fromJson looks up the same "metrics" key.
        jsonObject.put("metrics", object);

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.info = new MetricsAccInfo();
        this.info.fromJson(jsonObject.getJSONObject("metrics"));
    }
}
