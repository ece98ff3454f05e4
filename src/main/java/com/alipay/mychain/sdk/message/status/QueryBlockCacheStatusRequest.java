/*
 * Requests the block cache status of the node named by nodeId. It is serialized as an RLP list of
 * the base Request encoding followed by the node id bytes, and as JSON with the id in hex under
 * "node_id". fromRlp and fromJson replace nodeId with a new Hash built from the decoded bytes or
 * string.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryBlockCacheStatusRequest extends Request {
    private Hash nodeId;
    public QueryBlockCacheStatusRequest(Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_BLOCK_CACHE);
        this.nodeId = nodeId;
    }

    public QueryBlockCacheStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_BLOCK_CACHE);
        // Defaults to an empty Hash, so isValid passes its null check and encoding has a value to
        // read.
        this.nodeId = new Hash();
    }

    public Hash getNodeId() {
        return nodeId;
    }

    @Override
    public boolean isValid() {
        // Only checks for null, so an empty id is accepted.
        return super.isValid() && nodeId != null;
    }

    @Override
    public byte[] toRlp() {
        byte[] nodeIdBytes = Rlp.encodeElement(nodeId.getValue());
        return Rlp.encodeList(super.toRlp(), nodeIdBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        this.nodeId = new Hash(rlpList.get(1).getRlpData());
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
