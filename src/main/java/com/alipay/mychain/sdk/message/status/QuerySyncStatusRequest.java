/*
 * Requests the sync status of one node, identified by a hash. It encodes to RLP as base request
 * fields plus the node id, and to JSON with the node id under node_id. Without a setter, only the
 * constructor or decoding can replace the node.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QuerySyncStatusRequest extends Request {

    /**
     * Defaults to an empty Hash, so the no-argument constructor still yields a node id element.
     */
    private Hash nodeId = new Hash();

    public QuerySyncStatusRequest(Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_SYNC);
        this.nodeId = nodeId;
    }

    public QuerySyncStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_SYNC);
    }

    public Hash getNodeId() {
        return nodeId;
    }

    @Override
    public boolean isValid() {
        // Fails only on the base checks or on a null node, which only the one-argument constructor
        // can introduce.
        return super.isValid() && this.nodeId != null;
    }

    @Override
    public byte[] toRlp() {
        byte[] node_id = Rlp.encodeElement(this.nodeId.getValue());

        return Rlp.encodeList(super.toRlp(), node_id);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // Index 1 is the node id slot that toRlp fills after the base fields.
        this.nodeId = new Hash(list.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(this.nodeId.getValue()));

    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.nodeId = new Hash(jsonObject.getString("node_id"));
    }
}
