/*
 * Pairs one MetricsType with a 64-bit unsigned counter and converts the pair to and from a
 * two-item RLP list and a JSON object with the keys query_type and counter. Both formats store the
 * type as its numeric code, not its name.
 */
package com.alipay.mychain.sdk.domain.metrics;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import static com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;

public class MetricsQueryInfoDetail extends MychainObject {
    /**
     * Defaults to METRIC_QUERY and a zero counter, which is also what MetricsQueryInfo.fromJson
     * produces for string entries.
     */
    MetricsType queryType = MetricsType.METRIC_QUERY;

    BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger counter   = ZERO;

    public MetricsQueryInfoDetail(MetricsType queryType, Fixed64BitUnsignedInteger counter) {
        this.queryType = queryType;
        this.counter = counter;
    }

    public MetricsQueryInfoDetail() {
    }

    public MetricsType getQueryType() {
        return queryType;
    }

    public void setQueryType(MetricsType queryType) {
        this.queryType = queryType;
    }

    public BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger getCounter() {
        return counter;
    }

    public void setCounter(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger counter) {
        this.counter = counter;
    }

    @Override
    public byte[] toRlp() {

        // The type goes first as its int code. For example, METRIC_QUERY_TX with counter 5 becomes
        // the list of encodeInt(1001) and encodeBigInteger(5). fromRlp relies on this order.
        byte[] type     = Rlp.encodeInt(this.queryType.getCode());
        byte[] counter  = Rlp.encodeBigInteger(this.counter.getValue());

        return Rlp.encodeList(type, counter);
    }

    @Override
    public void fromRlp(RlpList list) {
        // A code that no constant carries becomes a null queryType, because getType returns null
        // for it.
        queryType = MetricsType.getType(ByteUtils.byteArrayToInt(list.get(0).getRlpData()));
        counter   = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData()));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("query_type",this.queryType.getCode());
        jsonObject.put("counter",this.counter.getValue());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // getIntValue yields 0 when query_type is absent, and getType maps 0 to
        // METRIC_TX_CREATE_ACCOUNT rather than to null.
        this.queryType = MetricsType.getType(jsonObject.getIntValue("query_type"));
        this.counter = Fixed64BitUnsignedInteger.valueOf(jsonObject.getBigInteger("counter"));
    }

}
