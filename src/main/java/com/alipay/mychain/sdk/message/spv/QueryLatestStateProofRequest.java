/*
 * Request message for the latest state proof of one account identity. The identity travels as raw
 * bytes in the second item of a two-item RLP list, after the base Request encoding, and as hex
 * text under the id key in JSON. Constructors without an identity leave a default Identity in
 * place.
 */
package com.alipay.mychain.sdk.message.spv;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Query the latest state proof of an identity
 */
public class QueryLatestStateProofRequest extends Request {
    private Identity id = new Identity();   

    public QueryLatestStateProofRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_LATEST_STATE_PROOF);
        this.setGroupId(myChainId);
    }

    public QueryLatestStateProofRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_LATEST_STATE_PROOF);
    }

    public QueryLatestStateProofRequest(Identity id, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(MessageType.MSG_TYPE_QUERY_REQ_LATEST_STATE_PROOF);
        this.id = id;
        this.setGroupId(myChainId);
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
        // Rejects a null id and any id whose hex matches Identity.ZERO, compared
        // case-insensitively, so a zero identity never counts as valid.
        return super.isValid() && this.id != null && !this.id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        byte[] identity_data = Rlp.encodeElement(this.id.getValue());
        return Rlp.encodeList(super.toRlp(), identity_data);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // Position 1 must match the order toRlp writes; the raw bytes go straight into the
        // Identity constructor.
        this.id = new Identity(list.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("id", ByteUtils.toHexString(this.id.getValue()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // Reads back the hex string that toJson writes under id.
        this.id = new Identity(jsonObject.getString("id"));
    }
}
