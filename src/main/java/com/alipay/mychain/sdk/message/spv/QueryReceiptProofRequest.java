/*
 * Request message for the receipt proof of a single transaction, identified by its hash. The hash
 * is carried as raw bytes after the base Request encoding in a two-item RLP list, and as hex text
 * under the JSON key hash.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Get transaction receipt proof information
 */
public class QueryReceiptProofRequest extends Request {
    private Hash transactionHash = new Hash(); // Transaction hash

    public QueryReceiptProofRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_RECEIPT_PROOF);
        this.setGroupId(myChainId);
    }

    /**
     * The hash keeps its default initializer until setTransactionHash is called.
     */
    public QueryReceiptProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_RECEIPT_PROOF);
    }

    public QueryReceiptProofRequest(Hash transactionHash, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_RECEIPT_PROOF);
        this.transactionHash = transactionHash;
        this.setGroupId(myChainId);
    }

    public QueryReceiptProofRequest(Hash transactionHash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_RECEIPT_PROOF);
        this.transactionHash = transactionHash;
    }

    public Hash getTransactionHash() {
        return transactionHash;
    }

    public void setTransactionHash(Hash transactionHash) {
        this.transactionHash = transactionHash;
    }

    @Override
    public boolean isValid() {
        // Rejects a null hash and one whose hex equals Hash.ZERO, ignoring case; every other check
        // comes from the base Request.
        return super.isValid() && this.transactionHash != null
               && !this.transactionHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        // The transaction hash is the only field after the base encoding, and fromRlp reads it
        // back from position 1.
        byte[] blockHashBytes = Rlp.encodeElement(this.transactionHash.getValue());

        return Rlp.encodeList(super.toRlp(), blockHashBytes);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));

        this.transactionHash = new Hash(list.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);

        // JSON uses the generic key hash for the transaction hash, and fromJson reads it back from
        // the same key.
        jsonObject.put("hash", ByteUtils.toHexString(this.transactionHash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.transactionHash = new Hash(jsonObject.getString("hash"));
    }
}
