/*
 * Returns a node's host details as a NodeInfo, nested after the base response fields: as RLP item
 * 1 after the base list at item 0, and as an "info" JSON object. Each decode creates a fresh
 * NodeInfo and fills it, discarding any held one.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.NodeInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryHostInfoResponse extends Response {
    private NodeInfo info;

    public QueryHostInfoResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_HOST_INFO);
    }

    public QueryHostInfoResponse(NodeInfo info) {
        super(MessageType.MSG_TYPE_QUERY_RESP_HOST_INFO);
        this.info = info;
    }

    public NodeInfo getInfo() {
        return info;
    }

    public void setInfo(NodeInfo info) {
        this.info = info;
    }

    @Override
    public byte[] toRlp() {
        // Requires info to be set; encoding a response built with the no-argument constructor and
        // no setter call throws NullPointerException.
        byte[] rlpInfo = this.info.toRlp();
        return Rlp.encodeList(
                super.toRlp(),
                rlpInfo
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.info = new NodeInfo();
        this.info.fromRlp((RlpList) rlpList.get(1));
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        JSONObject json = new JSONObject();
        this.info.toJson(json);
        o.put("info", json);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.info = new NodeInfo();
        this.info.fromJson(o.getJSONObject("info"));
    }
}
