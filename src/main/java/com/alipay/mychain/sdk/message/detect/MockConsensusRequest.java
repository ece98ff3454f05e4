/*
 * Sends a target node id and an opaque byte payload for a mock consensus round, encoding the id's
 * bytes and the payload as two plain elements after the base request. JSON carries both as hex
 * strings, so fromJson expects hex text under node_id and data.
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
 * Asks one node to run a mock consensus round over the given data, without committing anything.
 * Its RLP form is [base request, nodeId bytes, data].
 */
public class MockConsensusRequest extends Request {
    private Hash nodeId;

    /**
     * Data the mock round agrees on.
     */
    private byte[] data = new byte[0];

    public MockConsensusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_MOCK);
    }

    /**
     * Stores the array as given, without copying it, so later changes the caller makes to that
     * array show up in what is encoded.
     */
    public MockConsensusRequest(Hash nodeId, byte[] data) {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_MOCK);
        this.nodeId = nodeId;
        this.data = data;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public boolean isValid() {
        // An empty data array passes; only null fails.
        return super.isValid() && null != nodeId && null != data;
    }

    @Override
    public byte[] toRlp() {
        // nodeId must be non-null here. The no-argument constructor leaves it null until fromRlp
        // or fromJson sets it.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(nodeId.getValue()), Rlp.encodeElement(data));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        nodeId = new Hash(list.get(1).getRlpData());
        data = list.get(2).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(nodeId.getValue()));
        jsonObject.put("data", ByteUtils.toHexString(data));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        nodeId = new Hash(jsonObject.getString("node_id"));
        data = ByteUtils.hexStringToBytes(jsonObject.getString("data"));
    }
}
