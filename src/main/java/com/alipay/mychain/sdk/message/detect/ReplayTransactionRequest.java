/*
 * Builds the request that asks a node to replay one transaction, naming the node and the
 * transaction by Hash values. In RLP it is the base Request list followed by the node id bytes and
 * then the transaction hash bytes. In JSON it is the base keys plus node_id and tx_hash in hex.
 * isValid checks the fields that the encoders dereference.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class ReplayTransactionRequest extends Request {
    private Hash nodeId;  // 记录交易所执行的块详情节点的ID
    private Hash txHash;

    public ReplayTransactionRequest(Hash nodeId, Hash txHash) {
        super(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_TRANSACTION);
        this.nodeId = nodeId;
        this.txHash = txHash;
    }

    public ReplayTransactionRequest(Hash nodeId, Hash txHash, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_TRANSACTION);
        // The chain id is stored in the groupId field inherited from Request.
        this.groupId = myChainId;
        this.nodeId = nodeId;
        this.txHash = txHash;
    }

    public ReplayTransactionRequest() {
        super(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_TRANSACTION);
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public void setNodeId(Hash nodeId) {
        this.nodeId = nodeId;
    }

    public Hash getTxHash() {
        return txHash;
    }

    public void setTxHash(Hash txHash) {
        this.txHash = txHash;
    }

    /**
     * 检测合法性
     * nodeId、txHash不能为空且不能为0
     * @return 返回检测结果
     */
    @Override
    public boolean isValid() {
        // Both hashes are compared to Identity.ZERO by hex string, ignoring case. A null in either
        // field fails before its comparison runs, because && stops at the first false.
        return super.isValid()
                && null != nodeId
                && !nodeId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && null != txHash
                && !txHash.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // Indices 1 and 2 follow the order toRlp writes: node id, then transaction hash.
        nodeId = new Hash(list.get(1).getRlpData());
        txHash = new Hash(list.get(2).getRlpData());
    }

    @Override
    public byte[] toRlp() {
        byte[] nodeIdByte = Rlp.encodeElement(nodeId.getValue());
        byte[] txHashByte = Rlp.encodeElement(txHash.getValue());

        return Rlp.encodeList(super.toRlp(), nodeIdByte, txHashByte);
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(nodeId.getValue()));
        jsonObject.put("tx_hash", ByteUtils.toHexString(txHash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Each Hash is rebuilt from the hex string that toJson wrote.
        nodeId = new Hash(jsonObject.getString("node_id"));
        txHash = new Hash(jsonObject.getString("tx_hash"));
    }
}
