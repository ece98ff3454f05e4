package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Request for one transaction together with its receipt, looked up by its hash. The layout is [base
 * request, hash bytes].
 */
public class QueryTransactionAndReceiptRequest extends Request {

    /**
     * Hash of the transaction wanted
     */
    private Hash txHash;

    /**
     * The only constructor, and there is no setter; txHash is set only by fromRlp or fromJson.
     */
    public QueryTransactionAndReceiptRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_TX_AND_RECEIPT);
    }

    public Hash getTxHash() {
        return txHash;
    }

    /**
     * Rejects a missing hash and one equal to Hash.ZERO.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && txHash != null
                && !txHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        // txHash must be non-null here; its raw bytes go at index 1.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(txHash.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Index 1 holds raw hash bytes, not hex.
        txHash = new Hash(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // JSON carries the hash as hex under "hash"; RLP carries raw bytes.
        jsonObject.put("hash", ByteUtils.toHexString(txHash.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Expects the hex form that toJson writes.
        txHash = new Hash(jsonObject.getString("hash"));
    }
}
