/*
 * Query request that asks for one account by its identity, carrying that identity beside the base
 * request fields. Encoding and decoding mirror each other: toRlp writes the list [base request,
 * identity bytes] and fromRlp reads the same two positions back. The JSON pair uses the key "id",
 * holding the identity as hex.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryAccountRequest extends Request {
    /**
     * Left null by the no-argument constructor, so setId must run before isValid can pass or
     * before toRlp and toJson are called.
     */
    private Identity id;

    public QueryAccountRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_ACCOUNT);
    }

    public QueryAccountRequest(Identity id) {
        super(MessageType.MSG_TYPE_QUERY_REQ_ACCOUNT);
        this.id = id;
    }

    public Identity getId() {
        return id;
    }

    public void setId(Identity id) {
        this.id = id;
    }

    /**
     * Rejects a missing identity and one whose hex form matches Identity.ZERO. The comparison
     * ignores letter case, so upper- or lower-case hex is treated alike.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && id != null &&
                !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }


    @Override
    public byte[] toRlp() {
        byte[] identityBytes = Rlp.encodeElement(id.getValue());
        return Rlp.encodeList(super.toRlp(), identityBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.id = new Identity(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("id", ByteUtils.toHexString(this.id.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);

        this.id = new Identity(jsonObject.getString("id"));
    }
}
