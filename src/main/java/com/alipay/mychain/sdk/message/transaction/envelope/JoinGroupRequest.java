/*
 * Builds the message that asks to join an existing group, carrying the group's private key, an
 * anonymous public key, the sender identity and the group id. The full constructor sets groupId,
 * an inherited field; the other three live here and are filled by fromRlp or fromJson after the
 * no-argument constructor. Encoding writes from, the public key and the group private key after
 * the base request's own list, and decoding reads the same positions. All three must therefore be
 * non-null before toRlp or toJson.
 */
package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class JoinGroupRequest extends Request {

    /**
     * Raw key bytes, carried in JSON as hex under group_private_key, the same key
     * CreateGroupResponse returns.
     */
    private byte[] groupPrivateKey;

    private PublicKey anonymousPublicKey;

    private Identity from;

    public JoinGroupRequest(byte[] groupPrivateKey, PublicKey anonymousPublicKey, BaseFixedSizeByteArray.Fixed20ByteArray groupId, Identity from) {
        super(MessageType.MSG_TYPE_TX_REQ_JOIN_GROUP);

        this.groupPrivateKey = groupPrivateKey;
        this.anonymousPublicKey = anonymousPublicKey;
        this.from = from;
        // groupId belongs to the base class, so this class does not encode it itself.
        this.groupId = groupId;
    }

    /**
     * Leaves every field null for decoding, so isValid returns false until from and both keys are
     * filled.
     */
    public JoinGroupRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_JOIN_GROUP);
    }

    /**
     * Get the groupPrivateKey
     * @return the groupPrivateKey
     */
    public byte[] getGroupPrivateKey() {
        return groupPrivateKey;
    }

    /**
     * Get the anonymousPubicKey
     * @return the anonymousPubicKey
     */
    public PublicKey getAnonymousPublicKey() {
        return anonymousPublicKey;
    }

    /**
     * @return the from
     */
    public Identity getFrom() {
        return from;
    }

    /**
     * @param from the from to set
     */
    public void setFrom(Identity from) {
        // Nothing is checked here; isValid rejects a null or zero identity later.
        this.from = from;
    }

    /**
     * Uses the same sender rule as CreateGroupRequest: the sender must be non-null and must not
     * equal Identity.ZERO in hex, compared case-insensitively. Both keys must also be present.
     */
    public boolean isValid() {
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                    && anonymousPublicKey != null && groupPrivateKey != null;
    }

    /**
     * The layout is [base request list, from, anonymousPublicKey, groupPrivateKey], at indexes 0
     * to 3.
     */
    @Override
    public byte[] toRlp() {
        byte[] from = Rlp.encodeElement(this.from.getValue());
        byte[] publicKey = Rlp.encodeElement(this.anonymousPublicKey.getValue());
        byte[] groupPrivateKey = Rlp.encodeElement(this.groupPrivateKey);

        return Rlp.encodeList(super.toRlp(), from, publicKey, groupPrivateKey);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        // Index 0 holds the base fields as a nested list. Indexes 1 to 3 follow toRlp's order, and
        // the private key stays as raw bytes.
        super.fromRlp((RlpList) rlpList.get(0));

        this.from = new Identity(rlpList.get(1).getRlpData());
        this.anonymousPublicKey = new PublicKey(rlpList.get(2).getRlpData());
        this.groupPrivateKey = rlpList.get(3).getRlpData();
    }

    /**
     * Package the data in json format and backfill
     *
     * @param obj the source of the data to be packaged
     */
    @Override
    public void toJson(JSONObject obj) {
        super.toJson(obj);

        obj.put("from", ByteUtils.toHexString(this.getFrom().getValue()));
        obj.put("anonymous_public_key", ByteUtils.toHexString(this.getAnonymousPublicKey().getValue()));
        obj.put("group_private_key", ByteUtils.toHexString(this.getGroupPrivateKey()));
    }

    /**
     * Parse data originating from a json format
     *
     * @param obj data source
     */
    @Override
    public void fromJson(JSONObject obj) {
        super.fromJson(obj);

        this.from = new Identity(obj.getString("from"));
        // The public key hex is decoded to bytes before the PublicKey is built, and the group key
        // hex is decoded to the raw array, matching toJson's hex encoding.
        this.anonymousPublicKey = new PublicKey(ByteUtils.hexStringToBytes(obj.getString("anonymous_public_key")));
        this.groupPrivateKey = ByteUtils.hexStringToBytes(obj.getString("group_private_key"));
    }
}
