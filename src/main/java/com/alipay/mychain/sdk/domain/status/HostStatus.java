/*
 * Holds the status of the current node: its node info, the latest block number and a timestamp.
 * Converts that to and from an RLP list of three elements and a JSON object. The timestamp has
 * three different defaults. The getter lazily fills it with the current time. RLP decoding sets 0
 * when the element is absent. JSON decoding leaves it null.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  查询当前节点（host)的状态信息
 */
public class HostStatus extends MychainObject {

    private static final Logger logger = LoggerFactory.getLogger(HostStatus.class);

    private NodeInfo nodeInfo;
    private BigInteger latestBlockNumber;
    /**
     * Stays null until it is set or decoded; getTimestamp then substitutes the current time.
     */
    private Long timestamp;

    public HostStatus() {
    }

    public HostStatus(NodeInfo nodeInfo, BigInteger latestBlockNumber) {
        this.nodeInfo = nodeInfo;
        this.latestBlockNumber = latestBlockNumber;
    }


    public NodeInfo getNodeInfo() {
        return nodeInfo;
    }

    public void setNodeInfo(NodeInfo nodeInfo) {
        this.nodeInfo = nodeInfo;
    }

    public BigInteger getLatestBlockNumber() {
        return latestBlockNumber;
    }

    public void setLatestBlockNumber(BigInteger latestBlockNumber) {
        this.latestBlockNumber = latestBlockNumber;
    }

    public Long getTimestamp() {
        // The first read of a null timestamp stores the wall-clock millis. Later reads return that
        // same value, so this getter changes state.
        if (timestamp == null) {
            timestamp = System.currentTimeMillis();
        }
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void fromRlp(RlpList decodedDataList) {
        // Element 0 must itself be a list, or the cast fails. A fresh NodeInfo replaces any
        // earlier one.
        nodeInfo = new NodeInfo();
        nodeInfo.fromRlp((RlpList) decodedDataList.get(0));
        latestBlockNumber = ByteUtils.byteArrayToBigInteger(decodedDataList.get(1).getRlpData());
        // A list with only two elements yields a timestamp of 0, not null, so getTimestamp will
        // not swap in the current time.
        if (decodedDataList.size() < 3) {
            logger.warn("get timestamp is null");
            timestamp = 0L;
        } else {
            timestamp = ByteUtils.byteArrayToLong(decodedDataList.get(2).getRlpData());
        }
    }

    @Override
    public byte[] toRlp() {
        // nodeInfo and latestBlockNumber must be set. The output always has three elements, so
        // fromRlp reads the timestamp back.
        byte[] data1 = nodeInfo.toRlp();
        byte[] data2 = Rlp.encodeBigInteger(latestBlockNumber);
        // Reads through getTimestamp, so an unset timestamp takes the lazy default here.
        byte[] data3 = Rlp.encodeLong(getTimestamp());
        return Rlp.encodeList(data1, data2, data3);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        nodeInfo = new NodeInfo();
        nodeInfo.fromJson((JSONObject) jsonObject.get("node_info"));
        latestBlockNumber = jsonObject.getBigInteger("latest_block_number");
        // getLong gives null for a missing key, which leaves the timestamp to the lazy default
        // rather than the 0 used by fromRlp.
        timestamp = jsonObject.getLong("timestamp");
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        JSONObject nodeInfoJsonObject = new JSONObject();
        nodeInfo.toJson(nodeInfoJsonObject);
        jsonObject.put("node_info", nodeInfoJsonObject);
        jsonObject.put("latest_block_number", latestBlockNumber);
        // Writes the field directly, not through getTimestamp, so an unset timestamp goes out as
        // null here.
        jsonObject.put("timestamp", timestamp);
    }
}
