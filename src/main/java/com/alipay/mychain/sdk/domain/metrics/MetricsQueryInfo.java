/*
 * Holds one metrics query result: three 64-bit unsigned values (granularity, save duration and
 * start time) plus a list of lists of per-type counters. It converts that result to and from RLP
 * and JSON. The RLP form is a four-item list, with the three scalars followed by a list of inner
 * lists, and each inner list holds the RLP encodings of MetricsQueryInfoDetail items. The JSON
 * form uses the keys granularity, save_duration, start_time and query_info, where query_info is an
 * array of arrays of detail objects. In both formats each decoder mirrors the layout its encoder
 * writes, so the two must change together.
 */
package com.alipay.mychain.sdk.domain.metrics;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import static com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;

public class MetricsQueryInfo extends MychainObject {

    /**
     * vec<vec<MetricsQueryInfoDetail>>
     */
    List<List<MetricsQueryInfoDetail>> queryInfo = new ArrayList<>();

    /**
     * Each scalar defaults to ZERO, so an object built with the no-argument constructor encodes as
     * three zeros and an empty query list.
     */
    private BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger granularity   = ZERO;

    private BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger saveDuration   = ZERO;

    private BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger startTime     = ZERO;


    /**
     * Stores the caller's list itself rather than a copy, so later changes the caller makes to
     * that list show up in the next encoding.
     */
    public MetricsQueryInfo(Fixed64BitUnsignedInteger granularity, Fixed64BitUnsignedInteger saveDuration, Fixed64BitUnsignedInteger startTime, List<List<MetricsQueryInfoDetail>> queryInfo) {
        this.granularity = granularity;
        this.saveDuration = saveDuration;
        this.startTime = startTime;
        this.queryInfo = queryInfo;
    }

    public MetricsQueryInfo() {
    }

    public BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger getGranularity() {
        return granularity;
    }

    public void setGranularity(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger granularity) {
        this.granularity = granularity;
    }

    public BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger getSaveDuration() {
        return saveDuration;
    }

    public void setSaveDuration(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger saveDuration) {
        this.saveDuration = saveDuration;
    }

    public BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger getStartTime() {
        return startTime;
    }

    public void setStartTime(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger startTime) {
        this.startTime = startTime;
    }

    public List<List<MetricsQueryInfoDetail>> getQueryInfo() {
        return queryInfo;
    }

    public void setQueryInfo(List<List<MetricsQueryInfoDetail>> queryInfo) {
        this.queryInfo = queryInfo;
    }

    @Override
    public byte[] toRlp() {

        // The scalars are encoded first and in this order because fromRlp reads them back at
        // positions 0, 1 and 2.
        byte[] granularity  = Rlp.encodeBigInteger(this.granularity.getValue());
        byte[] saveDuration = Rlp.encodeBigInteger(this.saveDuration.getValue());
        byte[] startTime    = Rlp.encodeBigInteger(this.startTime.getValue());

        List<byte[]> data = new ArrayList<>();
        // Each inner list becomes its own RLP list of detail encodings, and all of them are
        // wrapped once more as the fourth element. For example, [[a,b],[]] encodes as a list
        // holding a two-item list and an empty list.
        for (List<MetricsQueryInfoDetail> item: queryInfo) {
            List<byte[]> itemdata = new ArrayList<>();
            for (MetricsQueryInfoDetail object: item) {
                itemdata.add(object.toRlp());
            }

            data.add(Rlp.encodeList(itemdata));
        }

        return Rlp.encodeList(granularity, saveDuration, startTime, Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList list) {

        // Reads the scalars back from the positions toRlp wrote them to.
        granularity  = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(0).getRlpData()));
        saveDuration = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData()));
        startTime    = Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(list.get(2).getRlpData()));

        // Replaces any earlier list rather than appending to it. Index 3, every element under it
        // and every item inside those must be RLP lists, or the casts throw ClassCastException.
        queryInfo = new ArrayList<>();
        RlpList data = (RlpList) list.get(3);
        for (RlpElement element : data) {
            List<MetricsQueryInfoDetail> item = new ArrayList<>();

            RlpList elementData = (RlpList) element;
            for (RlpElement itemList : elementData) {
                MetricsQueryInfoDetail object = new MetricsQueryInfoDetail();
                object.fromRlp((RlpList) itemList);

                item.add(object);
            }

            queryInfo.add(item);
        }


    }

    @Override
    public void toJson(JSONObject jsonObject) {
        // These keys must match the ones fromJson reads.
        jsonObject.put("granularity",granularity.getValue());
        jsonObject.put("save_duration",saveDuration.getValue());
        jsonObject.put("start_time",startTime.getValue());

        JSONArray jsonArray = new JSONArray();
        // A null queryInfo is written as an empty array, so query_info is present in every output.
        if (this.queryInfo != null) {
            for (List<MetricsQueryInfoDetail> item : this.queryInfo) {
                JSONArray itemArray = new JSONArray();
                for (MetricsQueryInfoDetail itemObject: item) {
                    JSONObject object = new JSONObject();
                    itemObject.toJson(object);

                    itemArray.add(object);
                }

                jsonArray.add(itemArray);
            }
        }

        jsonObject.put("query_info",jsonArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {

        this.granularity  = Fixed64BitUnsignedInteger.valueOf(jsonObject.getBigInteger("granularity"));
        this.saveDuration = Fixed64BitUnsignedInteger.valueOf(jsonObject.getBigInteger("save_duration"));
        this.startTime    = Fixed64BitUnsignedInteger.valueOf(jsonObject.getBigInteger("start_time"));

        // Starts from a fresh list, so a missing query_info leaves the list empty instead of
        // keeping old entries.
        this.queryInfo  = new ArrayList<>();
        JSONArray jsonArray = jsonObject.getJSONArray("query_info");
        if (jsonArray != null) {
            for (Object object: jsonArray) {
                // Null entries are dropped, so [null,[x]] yields a single inner list.
                if (object != null) {
                    List<MetricsQueryInfoDetail> item = new ArrayList<>();
                    // A string in place of an array is not parsed. It becomes one default detail
                    // with METRIC_QUERY and a zero counter.
                    if (object instanceof String) {
                        item.add(new MetricsQueryInfoDetail());
                    } else {
                        // Any other entry must be an array of JSON objects, or a
                        // ClassCastException is thrown. Each object is decoded by
                        // MetricsQueryInfoDetail.fromJson.
                        JSONArray objectArray = (JSONArray)object;
                        for (Object o1: objectArray) {
                            MetricsQueryInfoDetail objectDetail = new MetricsQueryInfoDetail();
                            objectDetail.fromJson((JSONObject) o1);

                            item.add(objectDetail);
                        }
                    }

                    this.queryInfo.add(item);
                }
            }
        }
    }
}
