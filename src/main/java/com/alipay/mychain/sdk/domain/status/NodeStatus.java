/*
 * Describes a peer node: its node info, an integer connection flag and the type of communication
 * channel. Converts it to and from an RLP list and a JSON object. The fields keep a fixed order:
 * info, flag, then channel code. In RLP the channel element may be absent, and the current value
 * is then kept.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 *  对等节点信息
 */
public class NodeStatus extends MychainObject {

    private NodeInfo nodeInfo;
    /**
     * Kept as an int rather than a boolean, and encoded as an int in both RLP and JSON.
     */
    private int isConnected = 0;
    /**
     * This default survives construction through the two-argument constructor and RLP decoding of
     * a two-element list.
     */
    private CommunicationChannelType communicationChannelType = CommunicationChannelType.CCT_P2P;

    public NodeStatus() {
    }

    public NodeStatus(NodeInfo nodeInfo, int isConnected) {
        this.nodeInfo = nodeInfo;
        this.isConnected = isConnected;
    }

    public NodeStatus(NodeInfo nodeInfo, int isConnected, CommunicationChannelType cct) {
        this.nodeInfo = nodeInfo;
        this.isConnected = isConnected;
        this.communicationChannelType = cct;
    }

    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public int getIsConnected() {
        return isConnected;
    }

    public void setIsConnected(int isConnected) {
        this.isConnected = isConnected;
    }

    public CommunicationChannelType getCommunicationChannelType() {
        return communicationChannelType;
    }

    public void setCommunicationChannelType(CommunicationChannelType communicationChannelType) {
        this.communicationChannelType = communicationChannelType;
    }

    @Override
    public byte[] toRlp() {
        byte[] data1 = nodeInfo.toRlp();
        byte[] data2 = Rlp.encodeInt(isConnected);
        // The channel type must be non-null, since its code is read here.
        byte[] data3 = Rlp.encodeInt(communicationChannelType.getCode());
        return Rlp.encodeList(data1, data2, data3);
    }

    @Override
    public void fromRlp(RlpList decodedDataList) {
        nodeInfo = new NodeInfo();
        nodeInfo.fromRlp((RlpList) decodedDataList.get(0));
        isConnected = ByteUtils.byteArrayToInt(decodedDataList.get(1).getRlpData());
        // With two elements the channel type is left as it was: CCT_P2P on a fresh object, but
        // whatever was there before on a reused one.
        if(decodedDataList.size() > 2) {
            communicationChannelType = CommunicationChannelType.getCctByCode(ByteUtils.byteArrayToInt(decodedDataList.get(2).getRlpData()));
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        JSONObject nodeInfoObj = new JSONObject();
        nodeInfo.toJson(nodeInfoObj);
        // These keys must match the ones fromJson reads: info, isConnected and comm_chn_type.
        jsonObject.put("info", nodeInfoObj);
        jsonObject.put("isConnected", isConnected);
        jsonObject.put("comm_chn_type", communicationChannelType.getCode());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        nodeInfo = new NodeInfo();
        nodeInfo.fromJson(jsonObject.getJSONObject("info"));

        // getIntValue yields 0 for a missing key. A missing flag reads as 0, and a missing channel
        // code becomes whatever getCctByCode returns for 0, unlike the RLP path, which keeps the
        // default.
        isConnected = jsonObject.getIntValue("isConnected");
        communicationChannelType = CommunicationChannelType.getCctByCode(jsonObject.getIntValue("comm_chn_type"));
    }
}
