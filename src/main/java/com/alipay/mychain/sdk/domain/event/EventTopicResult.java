/*
 * Holds one topic event: the topic string, its raw payload bytes, a contract id and a transaction
 * hash. It converts to and from a four-item RLP list and a JSON object keyed topic, data, id and
 * tx_hash. The RLP decoder reads items by position, so the order written in toRlp and read in
 * fromRlp must stay the same.
 */
package com.alipay.mychain.sdk.domain.event;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class EventTopicResult extends MychainObject {

    private String topic;

    private byte[] data;

    private Hash contractId;

    private Hash txHash;

    public EventTopicResult(String topic, byte[] data, Hash contractId, Hash txHash) {
        this.topic = topic;
        this.data = data;
        this.contractId = contractId;
        this.txHash = txHash;
    }

    public EventTopicResult() {
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public Hash getContractId() {
        return contractId;
    }

    public void setContractId(Hash contractId) {
        this.contractId = contractId;
    }

    public Hash getTxHash() {
        return txHash;
    }

    public void setTxHash(Hash txHash) {
        this.txHash = txHash;
    }

    @Override
    public byte[] toRlp() {
        // Both hashes are dereferenced below, so contractId and txHash must be set before
        // encoding; the topic is encoded as a string and the other three fields as raw byte
        // elements.
        byte[] topic = Rlp.encodeString(this.topic);
        byte[] data = Rlp.encodeElement(this.data);
        byte[] id = Rlp.encodeElement(this.contractId.getValue());
        byte[] txHash = Rlp.encodeElement(this.txHash.getValue());

        return Rlp.encodeList(topic, data, id, txHash);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Positions 0 to 3 mirror the order written by toRlp, and the topic bytes are turned back
        // into a string.
        this.topic = ByteUtils.byteArrayToString(rlp.get(0).getRlpData());
        this.data = rlp.get(1).getRlpData();
        this.contractId = new Hash(rlp.get(2).getRlpData());
        this.txHash = new Hash(rlp.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject json) {
        // Byte fields go out as hex strings; fromJson turns data back with hexStringToBytes and
        // passes the id and tx_hash strings to the Hash constructor.
        json.put("topic", this.topic);
        json.put("data", ByteUtils.toHexString(this.data));
        json.put("id", ByteUtils.toHexString(this.contractId.getValue()));
        json.put("tx_hash", ByteUtils.toHexString(this.txHash.getValue()));

    }

    @Override
    public void fromJson(JSONObject json) {
        this.topic = json.getString("topic");
        this.data = ByteUtils.hexStringToBytes(json.getString("data"));
        this.contractId = new Hash(json.getString("id"));
        this.txHash = new Hash(json.getString("tx_hash"));
    }
}
