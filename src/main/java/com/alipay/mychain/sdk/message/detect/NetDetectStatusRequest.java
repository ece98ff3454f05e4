/*
 * Names the node whose peer-link state is wanted. The node id is the only field beyond the base
 * request; it is sent as raw bytes in RLP and as hex under node_id in JSON.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Asks one node for the state of its network links to its peers. Its RLP form is [base request,
 * nodeId bytes].
 */
public class NetDetectStatusRequest extends Request {
    private Hash nodeId;

    public NetDetectStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_NET_DETECT);
    }

    public NetDetectStatusRequest(Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_NET_DETECT);
        this.nodeId = nodeId;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    @Override
    public boolean isValid() {
        // Only a request with a node id passes. The no-argument constructor leaves the id null
        // until fromRlp or fromJson runs, and toRlp and toJson call getValue on it.
        return super.isValid() && null != nodeId;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(nodeId.getValue()));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        nodeId = new Hash(list.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(nodeId.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        nodeId = new Hash(jsonObject.getString("node_id"));
    }
}
