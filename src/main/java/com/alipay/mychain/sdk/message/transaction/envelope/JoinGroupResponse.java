package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Response carrying only the transaction hash. The RLP order is [base response, hash].
 */
public class JoinGroupResponse extends Response {

    private Hash hash;

    public JoinGroupResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_JOIN_GROUP);
    }

    public Hash getHash() {
        return hash;
    }

    @Override
    public byte[] toRlp() {
        // Fails when hash is null, so a response built with the no-argument constructor must be
        // filled before it is serialised.
        byte[] hash = Rlp.encodeElement(this.hash.getValue());

        return Rlp.encodeList(super.toRlp(), hash);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));

        this.hash = new Hash(rlpList.get(1).getRlpData());
    }

    /**
     * Package the data in json format and backfill
     *
     * @param obj the source of the data to be packaged
     */
    @Override
    public void toJson(JSONObject obj) {
        super.toJson(obj);

        // The hash is written under "hash" as hex, and fromJson reads that key.
        obj.put("hash", ByteUtils.toHexString(this.hash.getValue()));
    }

    /**
     * Parse data originating from a json format
     *
     * @param obj data source
     */
    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);

        this.hash = new Hash(obj.getString("hash"));
    }
}
