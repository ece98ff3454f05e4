/*
 * Builds the request that asks a node to replay one block, naming the node by a Hash and the block
 * by its height. It encodes to RLP as the base Request list followed by the node id bytes and the
 * height. It encodes to JSON as the base keys plus node_id in hex and block_num. isValid checks
 * the fields that toRlp and toJson dereference.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

public class ReplayBlockRequest extends Request {
    private Hash nodeId;        // 记录交易所执行的块详情节点的ID
    private BigInteger blockNum; // 需要重放的块高度

    public ReplayBlockRequest() {
        super(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_BLOCK);
    }

    public ReplayBlockRequest(BigInteger blockNum, Hash nodeId) {
        super(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_BLOCK);
        this.blockNum = blockNum;
        this.nodeId = nodeId;
    }

    /**
     * The chain id is stored in the groupId field inherited from Request.
     */
    public ReplayBlockRequest(BigInteger blockNum, Hash nodeId, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_DETECT_REQ_REPLAY_BLOCK);
        this.blockNum = blockNum;
        this.nodeId = nodeId;
        this.groupId = myChainId;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public void setNodeId(Hash nodeId) {
        this.nodeId = nodeId;
    }

    public BigInteger getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(BigInteger blockNum) {
        this.blockNum = blockNum;
    }

    @Override
    public boolean isValid() {
        // Accepts heights of 0 and above, so blockNum 0 passes and -1 fails. nodeId must differ
        // from Hash.ZERO, compared by hex string ignoring case; a null field fails first because
        // && stops at the first false.
        return super.isValid()
                && null != nodeId
                && !nodeId.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue())
                && null != blockNum
                && blockNum.compareTo(BigInteger.ZERO) >= 0;
    }

    @Override
    public byte[] toRlp() {
        byte[] nodeIdByte = Rlp.encodeElement(nodeId.getValue());
        // The order of node id then height must match fromRlp, which reads them at indices 1 and
        // 2.
        byte[] blockNumByte = Rlp.encodeBigInteger(blockNum);
        return Rlp.encodeList(super.toRlp(), nodeIdByte, blockNumByte);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        nodeId = new Hash(list.get(1).getRlpData());
        // Read unsigned, as encodeBigInteger wrote it (0 is the empty element).
        blockNum = ByteUtils.byteArrayToBigInteger(list.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(nodeId.getValue()));
        jsonObject.put("block_num", blockNum);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // node_id is read back as the hex string toJson wrote, and block_num as a BigInteger.
        this.nodeId = new Hash(jsonObject.getString("node_id"));
        this.blockNum = jsonObject.getBigInteger("block_num");
    }
}
