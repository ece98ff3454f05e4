/*
 * Returns the bytes that a mock consensus round produced: one element after the base response
 * fields in RLP, and a hex string under result in JSON.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Outcome of a mock consensus round. Its RLP form is [base response, result].
 */
public class MockConsensusResponse extends Response {

    /**
     * What the round produced; empty when it produced nothing.
     */
    private byte[] result = new byte[0];

    public MockConsensusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_CONSENSUS_MOCK);
    }

    public byte[] getResult() {
        return result;
    }

    /**
     * Keeps the caller's array without copying it, so later writes to that array change what is
     * encoded.
     */
    public void setResult(byte[] result) {
        this.result = result;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(result));
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // The decoded bytes become the result directly, replacing the empty default.
        result = list.get(1).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("result", ByteUtils.toHexString(result));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        result = ByteUtils.hexStringToBytes(jsonObject.getString("result"));
    }
}
