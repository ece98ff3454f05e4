package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Asks for the code a contract runs while it is being upgraded in grayscale (the new code under
 * trial). The layout is [base request, contract id].
 */
public class QueryContractGrayscaleCodeRequest extends Request {
    /**
     * No setter and no argument constructor; only fromRlp or fromJson set it.
     */
    private Identity contractId;

    public QueryContractGrayscaleCodeRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_CONTRACT_GRAYSCALE_CODE);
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
        // contractId must be non-null here; its raw bytes go at index 1.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(contractId.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.contractId = new Identity(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        // JSON carries the id as hex under the key "id", the same key the listen requests use.
        o.put("id", ByteUtils.toHexString(contractId.getValue()));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        // Expects the hex form that toJson writes.
        this.contractId = new Identity(o.getString("id"));
    }
}
