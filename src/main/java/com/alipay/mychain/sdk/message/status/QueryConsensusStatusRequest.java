/*
 * Requests consensus status for the node named by nodeId. The RLP list holds the base Request
 * encoding and then the node id bytes, and JSON holds the id in hex under "node_id". fromRlp and
 * fromJson read those positions and that key back into a new Hash.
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
 * 共识信息请求消息体
 *
 */
public class QueryConsensusStatusRequest extends Request {
	
	private Hash nodeId;
	
    public QueryConsensusStatusRequest(Hash nodeId) {
    	super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS);
        this.nodeId = nodeId;
    }

	public QueryConsensusStatusRequest() {
    	super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS);
        // An empty Hash default means a request built without an id still passes isValid and can
        // be encoded.
        this.nodeId = new Hash();
	}

	public Hash getNodeId() {
        return nodeId;
    }

    @Override
    public boolean isValid() {
        // Accepts any non-null id, including an empty one.
        return super.isValid() && nodeId != null;
    }

    @Override
    public byte[] toRlp() {
    	byte[] node_id = Rlp.encodeElement(this.nodeId.getValue());
        return Rlp.encodeList(super.toRlp(), node_id);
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
