/*
 * Builds, checks and converts the admin request that carries a group chain's key. The key is
 * placed after the base request fields in both RLP and JSON. toRlp and toJson dereference the key,
 * so a request built with the no-argument constructor throws there until a key is decoded into it.
 */
package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Admin request that makes the node join a group chain, given the group's private key. The RLP
 * order is [base request, privateKey].
 */
public class AddGroupChainRequest extends Request {

    /**
     * Private key of the group chain to join.
     */
    private Hash privateKey;

    public AddGroupChainRequest() {
        super(MessageType.MSG_TYPE_ADMIN_REQ_ADD_GROUP_CHAIN);
    }

    public AddGroupChainRequest(Hash privateKey) {
        super(MessageType.MSG_TYPE_ADMIN_REQ_ADD_GROUP_CHAIN);
        this.privateKey = privateKey;
    }

    /**
     * Goes through setGroupId, so a null id falls back to 20 zero bytes.
     */
    public AddGroupChainRequest(Hash privateKey, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(privateKey);
        setGroupId(myChainId);
    }

    public Hash getPrivateKey() {
        return privateKey;
    }

    /**
     * Rejects a missing key and one equal to Hash.ZERO.
     */
    @Override
    public boolean isValid() {
        // The key and Hash.ZERO are compared as hex text without regard to letter case, so the
        // case of the two strings need not match.
        return super.isValid() && privateKey != null
                && !privateKey.hexStrValue().equalsIgnoreCase(Hash.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        byte[] key = Rlp.encodeElement(privateKey.getValue());
        return Rlp.encodeList(super.toRlp(), key);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Element 1 holds the raw key bytes that toRlp wrote; JSON carries the same bytes as hex
        // under private_key.
        this.privateKey = new Hash(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("private_key", ByteUtils.toHexString(privateKey.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // The hex string that toJson wrote is passed to Hash's String constructor unchanged.
        this.privateKey = new Hash(jsonObject.getString("private_key"));
    }
}
