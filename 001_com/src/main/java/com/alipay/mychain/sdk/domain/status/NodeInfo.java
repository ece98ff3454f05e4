package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * 节点信息: a node's id, its host and its port. RLP form is [node id, host, port].
 */
public class NodeInfo extends MychainObject {

    private Hash nodeId = new Hash();

    private String host = "";

    private int port;

    public NodeInfo() {
    }

    public NodeInfo(Hash nodeId, String host, int port) {
        this.nodeId = nodeId;
        this.host = host;
        this.port = port;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public void setNodeId(Hash nodeId) {
        this.nodeId = nodeId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(Rlp.encodeElement(nodeId.getValue()), Rlp.encodeString(host), Rlp.encodeInt(port));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.nodeId = new Hash(rlpList.get(0).getRlpData());
        this.host = ByteUtils.byteArrayToString(rlpList.get(1).getRlpData());
        this.port = ByteUtils.byteArrayToInt(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("node_id", nodeId.hexStrValue());
        jsonObject.put("host", host);
        jsonObject.put("port", port);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.nodeId = new Hash(jsonObject.getString("node_id"));
        this.host = jsonObject.getString("host");
        this.port = jsonObject.getIntValue("port");
    }
}
