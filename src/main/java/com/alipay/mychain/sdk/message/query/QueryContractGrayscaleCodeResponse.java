/*
 * Returns a contract's grayscale code as raw bytes: one element after the base response in RLP,
 * and hex text under code in JSON.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * The grayscale code of the contract asked about; empty when the contract has none. The layout is
 * [base response, code].
 */
public class QueryContractGrayscaleCodeResponse extends Response {
    /**
     * Starts empty, which matches the no-code case, until fromRlp or fromJson replaces it.
     */
    private byte[] code = new byte[0];

    public QueryContractGrayscaleCodeResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_CONTRACT_GRAYSCALE_CODE);
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(code));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.code = rlpList.get(1).getRlpData();
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("code", ByteUtils.toHexString(code));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        // fromJson expects hex text under code. The decoded bytes replace the array rather than
        // filling it.
        this.code = ByteUtils.hexStringToBytes(o.getString("code"));
    }
}
