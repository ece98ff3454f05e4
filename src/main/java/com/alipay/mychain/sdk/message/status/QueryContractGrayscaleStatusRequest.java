/*
 * Names one contract by identity and converts the request to and from RLP and JSON. The identity
 * is stored as raw bytes in RLP and as a hex string under "id" in JSON.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Asks where a contract stands in a grayscale upgrade. The layout is [base request, contract id].
 */
public class QueryContractGrayscaleStatusRequest extends Request {
    private Identity contractId;

    public QueryContractGrayscaleStatusRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT_GRAYSCALE_STATUS);
    }

    /**
     * Rejects a missing id and Identity.ZERO.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && contractId != null
                && !contractId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        // toRlp and toJson read contractId without a null check, so isValid must hold before
        // either is called.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(contractId.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Index 0 is the base request and index 1 is the identity bytes, the order that toRlp
        // writes.
        this.contractId = new Identity(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("id", ByteUtils.toHexString(contractId.getValue()));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        // The hex string under "id" becomes the identity, which reverses toJson.
        this.contractId = new Identity(o.getString("id"));
    }
}
