/*
 * Wraps a host status record in a response of the host-status response type and converts it to and
 * from RLP and JSON. Both encodings put the inherited response fields first and the host status
 * after them. Decoding builds a fresh HostStatus from that second part. The no-argument
 * constructor leaves the status null, so it must be set or decoded before toRlp or toJson is
 * called.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.HostStatus;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryHostStatusResponse extends Response {

    /**
     * Null until it is given through the constructor, the setter, fromRlp or fromJson.
     */
    private HostStatus hostStatus;

    public QueryHostStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_HOST);
    }

    public QueryHostStatusResponse(HostStatus hostStatus) {
        super(MessageType.MSG_TYPE_STATUS_RESP_HOST);
        this.hostStatus = hostStatus;
    }

    public HostStatus getHostStatus() {
        return hostStatus;
    }

    public void setHostStatus(HostStatus hostStatus) {
        this.hostStatus = hostStatus;
    }

    @Override
    public void fromRlp(RlpList list) {
        // Element 0 holds the base response fields and element 1 the host status list, the same
        // positions toRlp writes; the cast on element 1 requires it to be a nested list.
        super.fromRlp((RlpList) list.get(0));
        hostStatus = new HostStatus();
        hostStatus.fromRlp((RlpList) list.get(1));
    }

    @Override
    public byte[] toRlp() {
        // encode host status first
        byte[] hostStatusBytes = this.hostStatus.toRlp();

        // encode
        return Rlp.encodeList(super.toRlp(), hostStatusBytes);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.hostStatus = new HostStatus();
        // The nested object is read from the same "host_status" key that toJson writes.
        this.hostStatus.fromJson(jsonObject.getJSONObject("host_status"));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);

        JSONObject hostStatusJson = new JSONObject();
        this.hostStatus.toJson(hostStatusJson);
        jsonObject.put("host_status", hostStatusJson);
    }
}
