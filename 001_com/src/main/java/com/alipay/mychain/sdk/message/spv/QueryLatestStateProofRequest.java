/*
 * Requests the latest state proof for one account Identity. isValid rejects a null identity or one
 * equal to Identity.ZERO. The RLP form is [baseRequestList, identityBytes], and the JSON form puts
 * the identity as hex under "id".
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryLatestStateProofRequest extends Request {

    private Identity id = new Identity();

    public QueryLatestStateProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_LATEST_STATE_PROOF);
    }

    public QueryLatestStateProofRequest(Identity id) {
        super(MessageType.MSG_TYPE_QUERY_REQ_LATEST_STATE_PROOF);
        this.id = id;
    }

    public Identity getId() {
        return id;
    }

    public void setId(Identity id) {
        this.id = id;
    }

    @Override
    public boolean isValid() {
        // The hex strings are compared without regard to case, so upper- and lower-case forms of
        // the zero identity are both rejected.
        return super.isValid() && (null != id && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue()));
    }

    @Override
    public byte[] toRlp() {
        // The identity is written as one RLP element, which fromRlp reads back from index 1.
        byte[] identity_data = Rlp.encodeElement(this.id.getValue());
        return Rlp.encodeList(super.toRlp(), identity_data);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        this.id = new Identity(list.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // The key "id" must match the one fromJson reads.
        jsonObject.put("id", ByteUtils.toHexString(id.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.id = new Identity(jsonObject.getString("id"));
    }
}
