/*
 * Requests host status for the node named by nodeId and converts the request to and from RLP and
 * JSON. RLP holds the base Request list first and the node id bytes second, and JSON keeps the id
 * in hex under "node_id". The validity check is the one inherited from Request.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryHostStatusRequest extends Request {
    private Hash nodeId;

    public QueryHostStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_HOST);
        // Defaults to an empty Hash so toRlp and toJson have a value to read before any id is
        // given.
        this.nodeId = new Hash();
    }

    public QueryHostStatusRequest(Hash nodeId) {
        // This constructor sets the same message type as the no-argument one.
        super(MessageType.MSG_TYPE_STATUS_REQ_HOST);
        this.nodeId = nodeId;
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList)rlpList.get(0));
        // Must read the same positions that toRlp writes: the base list at 0 and the id bytes at
        // 1.
        this.nodeId = new Hash(rlpList.get(1).getRlpData());
    }

    @Override
    public byte[] toRlp() {
        byte[] nodeIdBytes = Rlp.encodeElement(this.nodeId.getValue());
        return Rlp.encodeList(super.toRlp(), nodeIdBytes);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.nodeId = new Hash(jsonObject.getString("node_id"));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(this.nodeId.getValue()));
    }
}
