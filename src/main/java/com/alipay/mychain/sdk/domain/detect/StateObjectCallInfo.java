package com.alipay.mychain.sdk.domain.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * How one contract took part in a replayed transaction: how many times it was called, the gas
 * spent in it and the deepest call-stack depth it was reached at. RLP form is [call count, gas
 * used, max depth]. The JSON keys equal the bean property names, because ReplayTransactionResponse
 * also puts the object itself into its JSON.
 */
public class StateObjectCallInfo extends MychainObject {

    private long callCount;

    private long gasUsed;

    private int maxDepth;

    public StateObjectCallInfo() {
    }

    public StateObjectCallInfo(long callCount, long gasUsed, int maxDepth) {
        this.callCount = callCount;
        this.gasUsed = gasUsed;
        this.maxDepth = maxDepth;
    }

    public long getCallCount() {
        return callCount;
    }

    public long getGasUsed() {
        return gasUsed;
    }

    public int getMaxDepth() {
        return maxDepth;
    }

    @Override
    public byte[] toRlp() {
        // The order is call count, gas used, max depth. maxDepth is an int on both sides, so it
        // goes through encodeInt and byteArrayToInt.
        return Rlp.encodeList(Rlp.encodeLong(callCount), Rlp.encodeLong(gasUsed), Rlp.encodeInt(maxDepth));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.callCount = ByteUtils.byteArrayToLong(rlpList.get(0).getRlpData());
        this.gasUsed = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
        this.maxDepth = ByteUtils.byteArrayToInt(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // These camelCase keys must stay equal to the getter property names. Renaming either side
        // makes this JSON and the bean form in ReplayTransactionResponse disagree.
        jsonObject.put("callCount", callCount);
        jsonObject.put("gasUsed", gasUsed);
        jsonObject.put("maxDepth", maxDepth);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // A missing key reads as 0.
        this.callCount = jsonObject.getLongValue("callCount");
        this.gasUsed = jsonObject.getLongValue("gasUsed");
        this.maxDepth = jsonObject.getIntValue("maxDepth");
    }
}
