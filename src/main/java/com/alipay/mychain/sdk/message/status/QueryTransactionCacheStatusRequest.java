/*
 * Request message that asks for the transaction-cache status of one node, identified by a hash. It
 * holds a single node id beside the base request fields. The RLP form is a two-element list: the
 * base request's own nested list, then the node id bytes. The JSON form adds the same id as a hex
 * string under "node_id".
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * 查询交易缓存Status请求消息
 */
public class QueryTransactionCacheStatusRequest extends Request {

    /**
     * Starts as an empty Hash, so the no-arg constructor still leaves a non-null id for toRlp and
     * toJson to read.
     */
    private Hash nodeId = new Hash();

    public QueryTransactionCacheStatusRequest(Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_TX_CACHE);
        this.nodeId = nodeId;
    }

    public QueryTransactionCacheStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_TX_CACHE);
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public void setNodeId(Hash id) {
        this.nodeId = id;
    }

    @Override
    public boolean isValid() {
        // Fails only on the base checks or a null id, which only setNodeId(null) or the
        // one-argument constructor given null can cause here.
        return super.isValid() && nodeId != null;
    }

    @Override
    public byte[] toRlp() {
        byte[] node_id = Rlp.encodeElement(nodeId.getValue());
        // Element order must match fromRlp's indexes: position 0 is the base request and position
        // 1 is the node id.
        return Rlp.encodeList(super.toRlp(), node_id);
    }

    @Override
    public void fromRlp(RlpList list) {
        // Element 0 is itself a list holding the base request fields, so it is cast and handed to
        // the superclass.
        super.fromRlp((RlpList)list.get(0));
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
        // Reads back the hex string that toJson writes under "node_id".
        this.nodeId = new Hash(jsonObject.getString("node_id"));
    }
}
