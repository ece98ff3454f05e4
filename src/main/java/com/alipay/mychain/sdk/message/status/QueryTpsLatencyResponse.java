/*
 * Wraps a MetricsQueryInfo as the response to the TPS and latency request type. It has the same
 * payload class and "metrics" JSON key as the metrics-query response and differs only in message
 * type. RLP holds base response fields then the info list. Each decode builds a new info object,
 * and the no-argument constructor leaves it null.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.metrics.MetricsQueryInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryTpsLatencyResponse extends Response {
    /**
     * Package-private, so classes in this package can access it without the getter or setter.
     */
    MetricsQueryInfo info;

    public QueryTpsLatencyResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_TPS_LATENCY_METRICS);
    }

    public QueryTpsLatencyResponse(MetricsQueryInfo info) {
        super(MessageType.MSG_TYPE_STATUS_RESP_TPS_LATENCY_METRICS);
        this.info = info;
    }

    public MetricsQueryInfo getInfo() {
        return info;
    }

    public void setInfo(MetricsQueryInfo info) {
        this.info = info;
    }

    @Override
    public byte[] toRlp() {
        byte[] info_data = this.info.toRlp();

        return Rlp.encodeList(super.toRlp(), info_data);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Element 0 carries the base response fields and element 1 the info list, as toRlp writes
        // them.
        super.fromRlp((RlpList) list.get(0));
        this.info = new MetricsQueryInfo();
        this.info.fromRlp((RlpList) list.get(1));

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.info.toJson(object);
        jsonObject.put("metrics", object);

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.info = new MetricsQueryInfo();
        // Reads the same "metrics" key that toJson writes.
        this.info.fromJson(jsonObject.getJSONObject("metrics"));

    }
}
