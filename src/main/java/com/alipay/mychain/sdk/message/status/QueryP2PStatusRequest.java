/*
 * Requests the peer-to-peer status of one node, identified by a hash, and serializes it to RLP as
 * base request fields plus the node id, and to JSON under node_id. There is no setter, so only the
 * constructor or decoding can change the node.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryP2PStatusRequest extends Request {

    /**
     * The empty Hash default lets the no-argument constructor still encode a node id element.
     */
    private Hash nodeId = new Hash();

    public QueryP2PStatusRequest(Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_P2P);
        // Passing null here makes isValid return false, and toRlp would then throw.
        this.nodeId = nodeId;

    }

    public QueryP2PStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_P2P);
    }

    public Hash getNodeId() {
        return nodeId;
    }

    @Override
    public boolean isValid() {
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
        // Reads the node id from index 1, the slot toRlp writes after the base fields.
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
