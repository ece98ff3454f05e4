/*
 * Builds the message that asks the chain to create a group, carrying the sender identity and a
 * public key. Both fields are set by the full constructor, or by fromRlp or fromJson after the
 * no-argument constructor. toRlp and toJson read them back, so both must be set before encoding.
 * The RLP form is a list whose first item is the base request's own encoding, followed by from and
 * the public key. fromRlp reads those same positions.
 */
package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class CreateGroupRequest extends Request {

    /**
     * Sent in JSON under the key anonymous_public_key.
     */
    private PublicKey publicKey;

    private Identity from;

    public CreateGroupRequest(PublicKey publicKey, Identity from) {
        super(MessageType.MSG_TYPE_TX_REQ_CREATE_GROUP);

        this.publicKey = publicKey;
        this.from = from;
    }

    /**
     * Leaves both fields null for decoding, so isValid returns false until fromRlp or fromJson
     * fills them.
     */
    public CreateGroupRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_CREATE_GROUP);
    }

    /**
     * Get the publicKey
     * @return the publicKey
     */
    public PublicKey getPublicKey() {
        return publicKey;
    }

    /**
     * @return the from
     */
    public Identity getFrom() {
        return from;
    }

    /**
     * The base checks run first. Then a null sender, a sender whose hex form equals
     * Identity.ZERO's (compared case-insensitively) or a null key is rejected.
     */
    public boolean isValid() {
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue()) && publicKey != null;
    }

    /**
     * The layout is [base request list, from, publicKey], and fromRlp reads it back by position,
     * so the order must not change.
     */
    @Override
    public byte[] toRlp() {
        byte[] from = Rlp.encodeElement(this.from.getValue());
        byte[] publicKey = Rlp.encodeElement(this.publicKey.getValue());

        return Rlp.encodeList(super.toRlp(), from, publicKey);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        // Item 0 is a nested list holding the base fields, hence the cast; items 1 and 2 map back
        // to from and publicKey.
        super.fromRlp((RlpList) rlpList.get(0));

        this.from = new Identity(rlpList.get(1).getRlpData());
        this.publicKey = new PublicKey(rlpList.get(2).getRlpData());
    }

    /**
     * Package the data in json format and backfill
     *
     * @param obj the source of the data to be packaged
     */
    @Override
    public void toJson(JSONObject obj) {
        // The base fields are written first, then both values are added to the same object as hex
        // strings.
        super.toJson(obj);

        obj.put("from", ByteUtils.toHexString(this.getFrom().getValue()));
        obj.put("anonymous_public_key", ByteUtils.toHexString(this.getPublicKey().getValue()));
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
        this.publicKey = new PublicKey(obj.getString("anonymous_public_key"));
    }
}
