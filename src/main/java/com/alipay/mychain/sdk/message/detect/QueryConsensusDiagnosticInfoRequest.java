/*
 * Builds the request for consensus diagnostic information about one node, identified by a Hash. It
 * encodes to and from RLP as the base Request list followed by the raw node id bytes.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

public class QueryConsensusDiagnosticInfoRequest extends Request {
    private Hash nodeId;

    public QueryConsensusDiagnosticInfoRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_DIAGNOSTIC_INFO);
    }

    public QueryConsensusDiagnosticInfoRequest(Hash nodeId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_DIAGNOSTIC_INFO);
        this.nodeId = nodeId;
    }

    /**
     * The chain id is stored in the groupId field inherited from Request.
     */
    public QueryConsensusDiagnosticInfoRequest(Hash nodeId, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONSENSUS_DIAGNOSTIC_INFO);
        this.nodeId = nodeId;
        this.groupId = myChainId;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public void setNodeId(Hash nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public boolean isValid() {
        // toRlp dereferences nodeId, so check this before encoding.
        return super.isValid() && null != nodeId;
    }


    @Override
    public byte[] toRlp() {
        byte[] nodeIdByte = Rlp.encodeElement(nodeId.getValue());
        return Rlp.encodeList(super.toRlp(), nodeIdByte);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // Element 1 holds the raw id bytes that toRlp wrote, and they become the Hash as they are.
        nodeId = new Hash(list.get(1).getRlpData());
    }

}
