/*
 * Packs a target node id and a full transaction into a detect request, with the transaction nested
 * as its own RLP list and its own JSON object. Encoding and decoding use the same three positions,
 * so the element order in toRlp must match the indexes that fromRlp reads.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Asks one node to execute a contract transaction on its current state without committing it, to
 * see the receipt and the storage it would read and write. Its RLP form is [base request, nodeId
 * bytes, transaction].
 */
public class DetectContractRequest extends Request {
    private Hash nodeId;

    /**
     * Starts as an empty Transaction. The two-argument constructor can replace it with null, which
     * isValid then rejects.
     */
    private Transaction transaction = new Transaction();

    public DetectContractRequest() {
        super(MessageType.MSG_TYPE_DETECT_REQ_DETECT_CONTRACT);
    }

    public DetectContractRequest(Hash nodeId, Transaction transaction) {
        super(MessageType.MSG_TYPE_DETECT_REQ_DETECT_CONTRACT);
        this.nodeId = nodeId;
        this.transaction = transaction;
    }

    public Hash getNodeId() {
        return nodeId;
    }

    public Transaction getTransaction() {
        return transaction;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && null != nodeId && null != transaction;
    }

    @Override
    public byte[] toRlp() {
        // nodeId must be set before encoding, because the no-argument constructor leaves it null
        // and getValue is called on it.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(nodeId.getValue()), transaction.toRlp());
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        nodeId = new Hash(list.get(1).getRlpData());
        // A fresh Transaction is built before decoding, so a transaction passed to the constructor
        // is not overwritten in place.
        transaction = new Transaction();
        transaction.fromRlp((RlpList) list.get(2));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("node_id", ByteUtils.toHexString(nodeId.getValue()));
        JSONObject txObject = new JSONObject();
        transaction.toJson(txObject);
        jsonObject.put("transaction", txObject);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        nodeId = new Hash(jsonObject.getString("node_id"));
        transaction = new Transaction();
        transaction.fromJson(jsonObject.getJSONObject("transaction"));
    }
}
