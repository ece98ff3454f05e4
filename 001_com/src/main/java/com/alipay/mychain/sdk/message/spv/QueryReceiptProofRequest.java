/*
 * Requests a proof for the receipt of one transaction, named by its hash. isValid rejects a null
 * hash or one equal to Hash.ZERO. The RLP form is [baseRequestList, hashBytes], and the JSON form
 * uses key "hash" with a hex string.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryReceiptProofRequest extends Request {

    private Hash transactionHash = new Hash();

    public QueryReceiptProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_RECEIPT_PROOF);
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
        // The case-insensitive hex compare treats any spelling of the zero hash as missing.
        return super.isValid() && (null != transactionHash && !transactionHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue()));
    }

    @Override
    public byte[] toRlp() {
        // The transaction hash bytes become the second list item; fromRlp reads them from index 1.
        byte[] blockHashBytes = Rlp.encodeElement(transactionHash.getValue());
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
        jsonObject.put("hash", ByteUtils.toHexString(transactionHash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // A new Hash is built from the hex string, replacing the default instance.
        this.transactionHash = new Hash(jsonObject.getString("hash"));
    }
}
