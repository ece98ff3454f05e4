/*
 * Holds the chain's answer to a create-group request: the transaction hash and the group's private
 * key as raw bytes. It is filled by fromRlp or fromJson after construction. toRlp and toJson write
 * the same two fields back in the same order, so both must be set before encoding.
 */
package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class CreateGroupResponse extends Response {

    private Hash txHash;

    /**
     * Kept as plain bytes, unlike txHash. In JSON it is hex-encoded under group_private_key, the
     * same key JoinGroupRequest sends.
     */
    private byte[] privateKey;

    public CreateGroupResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_CREATE_GROUP);
    }

    /**
     * Get the txHash
     * @return the txHash
     */
    public Hash getTxHash() {
        return txHash;
    }

    public byte[] getPrivateKey() {
        return privateKey;
    }

    @Override
    public byte[] toRlp() {
        byte[] txHash = Rlp.encodeElement(this.txHash.getValue());
        byte[] privateKey = Rlp.encodeElement(this.privateKey);

        // The layout is [base response list, txHash, privateKey], read back by position in
        // fromRlp.
        return Rlp.encodeList(super.toRlp(), txHash, privateKey);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));

        this.txHash = new Hash(rlpList.get(1).getRlpData());
        // The element's bytes are taken as they are, with no wrapper type.
        this.privateKey = rlpList.get(2).getRlpData();
    }

    /**
     * Package the data in json format and backfill
     *
     * @param obj the source of the data to be packaged
     */
    @Override
    public void toJson(JSONObject obj) {
        super.toJson(obj);

        obj.put("hash", ByteUtils.toHexString(this.txHash.getValue()));
        obj.put("group_private_key", ByteUtils.toHexString(this.privateKey));
    }

    /**
     * Parse data originating from a json format
     *
     * @param obj data source
     */
    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);

        this.txHash = new Hash(obj.getString("hash"));
        // The hex string is decoded to bytes here, while the hash string goes straight to the Hash
        // constructor.
        this.privateKey = ByteUtils.hexStringToBytes(obj.getString("group_private_key"));
    }
}
