/*
 * Wraps a P2PStatus as the response to the peer-to-peer status request type, encoded to RLP as
 * base response fields then the status list, and to JSON under "p2p_status". Both decode paths
 * build a new P2PStatus. The no-argument constructor leaves it null, so it must be set before
 * toRlp or toJson.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.P2PStatus;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

public class QueryP2PStatusResponse extends Response {
    /**
     * Null until it is given through the constructor, the setter, fromRlp or fromJson.
     */
    private P2PStatus p2PStatus;

    public QueryP2PStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_P2P);
    }

    public QueryP2PStatusResponse(P2PStatus p2PStatus) {
        super(MessageType.MSG_TYPE_STATUS_RESP_P2P);
        this.p2PStatus = p2PStatus;
    }

    public P2PStatus getP2PStatus() {
        return p2PStatus;
    }

    public void setP2PStatus(P2PStatus p2PStatus) {
        this.p2PStatus = p2PStatus;
    }

    @Override
    public byte[] toRlp() {

        // encode p2p status
        byte[] p2p_status = this.p2PStatus.toRlp();

        return Rlp.encodeList(super.toRlp(), p2p_status);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));

        this.p2PStatus = new P2PStatus();
        // Element 1 must be a nested list, the form toRlp appends after the base fields.
        this.p2PStatus.fromRlp((RlpList) list.get(1));

    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        p2PStatus.toJson(object);
        jsonObject.put("p2p_status", object);

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.p2PStatus = new P2PStatus();
        // Reads the same "p2p_status" key that toJson writes.
        p2PStatus.fromJson(jsonObject.getJSONObject("p2p_status"));
    }
}
