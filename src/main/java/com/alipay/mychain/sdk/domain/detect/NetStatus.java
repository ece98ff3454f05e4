/*
 * Records one peer probe and moves it between RLP and JSON. The boolean connected has no RLP type
 * of its own, so it travels as an integer, and the address travels as a string element.
 */
package com.alipay.mychain.sdk.domain.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Result of probing one peer: its node id, its address ("host:port"), whether it answered and the
 * round-trip delay in milliseconds. RLP form is [node id, address, connected, delay].
 */
public class NetStatus extends MychainObject {

    private Hash nodeId = new Hash();

    /**
     * A default instance encodes an empty address.
     */
    private String address = "";

    private boolean connected;

    /**
     * Round-trip time of the probe in milliseconds, carried as a long in both forms.
     */
    private long delayMs;

    public NetStatus() {
    }

    public NetStatus(Hash nodeId, String address, boolean connected, long delayMs) {
        this.nodeId = nodeId;
        this.address = address;
        this.connected = connected;
        this.delayMs = delayMs;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public byte[] toRlp() {
        // connected is written as 1 or 0, and the fields go in the order fromRlp reads them,
        // indexes 0 to 3.
        return Rlp.encodeList(Rlp.encodeElement(nodeId.getValue()), Rlp.encodeString(address),
            Rlp.encodeInt(connected ? 1 : 0), Rlp.encodeLong(delayMs));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.nodeId = new Hash(rlpList.get(0).getRlpData());
        this.address = ByteUtils.byteArrayToString(rlpList.get(1).getRlpData());
        // Any non-zero integer reads back as true, so the 1 written by toRlp round-trips to true.
        this.connected = ByteUtils.byteArrayToInt(rlpList.get(2).getRlpData()) != 0;
        this.delayMs = ByteUtils.byteArrayToLong(rlpList.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("node_id", nodeId.hexStrValue());
        jsonObject.put("address", address);
        jsonObject.put("connected", connected);
        jsonObject.put("delay_ms", delayMs);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        this.nodeId = new Hash(jsonObject.getString("node_id"));
        this.address = jsonObject.getString("address");
        // A missing connected key reads as false and a missing delay_ms as 0.
        this.connected = jsonObject.getBooleanValue("connected");
        this.delayMs = jsonObject.getLongValue("delay_ms");
    }
}
