/*
 * Pairs a metrics type with a 64-bit unsigned counter and converts the pair to and from a two-item
 * RLP list and a JSON object keyed type and counter. A fresh instance holds METRIC_UNKNOWN and
 * zero, and MetricsAccInfoDetail keeps a list of these, one per counter.
 */
package com.alipay.mychain.sdk.domain.metrics;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class MetricsAccCounterInfo extends MychainObject{
    /**
     * Package-private, unlike type; defaults to zero so an instance made with the no-arg
     * constructor can still be encoded without setting it.
     */
    BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger counter = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;

    private MetricsType type = MetricsType.METRIC_UNKNOWN;

    public MetricsAccCounterInfo(MetricsType type, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger counter) {
        this.type = type;
        this.counter = counter;
    }

    public MetricsAccCounterInfo() {
    }

    public MetricsType getType() {
        return type;
    }

    public void setType(MetricsType type) {
        this.type = type;
    }

    public BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger getCounter() {
        return counter;
    }

    public void setCounter(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger counter) {
        this.counter = counter;
    }

    /**
     * The type is encoded as its integer code and the counter from its BigInteger value, in that
     * order, which fromRlp relies on.
     */
    @Override
    public byte[] toRlp() {
        // type
        byte[] rlpType = Rlp.encodeInt(this.type.getCode());
        // counter
        byte[] rlpCounter = Rlp.encodeBigInteger(this.counter.getValue());

        return Rlp.encodeList(rlpType, rlpCounter);
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // The type code is mapped back through MetricsType.getType, and the counter bytes are read
        // as a BigInteger and wrapped by valueOf.
        this.type = MetricsType.getType(ByteUtils.byteArrayToInt(rlp.get(0).getRlpData()));
        this.counter = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData()));
    }

    @Override
    public void toJson(JSONObject json) {
        json.put("type", this.type.getCode());
        // The counter is written as a BigInteger rather than a string, and fromJson reads it back
        // with getBigInteger.
        json.put("counter", this.counter.getValue());
    }

    @Override
    public void fromJson(JSONObject json) {
        this.type = MetricsType.getType(json.getIntValue("type"));
        this.counter = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(json.getBigInteger("counter"));
    }
}
