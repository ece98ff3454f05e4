/*
 * Holds one node's address and converts it between a positional RLP list and a snake_case JSON
 * object; P2PStatus uses it for the reporting node's own entry. Each decoder replaces every field,
 * reading the positions or keys its encoder writes.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * A node's id, its host and its port. RLP form is [node id, host, port].
 */
public class NodeInfo extends MychainObject {

    private Hash nodeId = new Hash();

    /**
     * Starts empty rather than null, so an unfilled instance still encodes.
     */
    private String host = "";

    private int port;

    public NodeInfo() {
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
        // getString returns null for a missing key, so host can become null here, unlike its empty
        // default.
        this.host = jsonObject.getString("host");
        // A missing port key reads as 0.
        this.port = jsonObject.getIntValue("port");
    }
}
