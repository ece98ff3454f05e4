/*
 * Asks a node for the deposit flag of the transaction with a given hash. The hash follows the base
 * request fields as a raw RLP element at item 1. In JSON it is a hex string under "hash", which
 * fromJson passes to Hash's string constructor.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryRelatedTransactionDepositFlagRequest extends Request {
    private Hash txHash;

    public QueryRelatedTransactionDepositFlagRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_DEPOSIT_FLAG);
    }

    public QueryRelatedTransactionDepositFlagRequest(Hash txHash) {
        super(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_DEPOSIT_FLAG);
        this.txHash = txHash;
    }

    public Hash getTxHash() {
        return txHash;
    }

    public void setTxHash(Hash txHash) {
        this.txHash = txHash;
    }

    @Override
    public boolean isValid() {
        // Valid only when the base checks pass and a hash is present whose hex form differs from
        // Hash.ZERO's, compared without regard to case.
        return super.isValid()
                && txHash != null
                && !txHash.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        byte[] hash = Rlp.encodeElement(this.txHash.getValue());
        return Rlp.encodeList(
                super.toRlp(),
                hash
        );
    }


    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Wraps item 1's raw bytes directly as the hash, without a length check here.
        this.txHash = new Hash(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("hash", ByteUtils.toHexString(txHash.getValue()));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.txHash = new Hash(o.getString("hash"));
    }
}
