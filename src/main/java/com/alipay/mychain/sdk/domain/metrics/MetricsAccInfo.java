/*
 * Carries account metrics for a window described by granularity, save duration and start time,
 * plus two nested lists of per-account detail records, written under accounts_info and
 * local_accounts_info. Each outer element is an inner list of MetricsAccInfoDetail, and every
 * record is converted through that class's own RLP and JSON methods. The RLP form is a five-item
 * list: the three numbers, then each nested group encoded as a list of lists, read back by
 * position. toRlp needs both lists non-null, while toJson writes an empty array for a null list.
 */
package com.alipay.mychain.sdk.domain.metrics;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MetricsAccInfo extends MychainObject{

    /**
     * The three 64-bit fields default to zero so a no-arg instance can be serialized without
     * setting them.
     */
    BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger granularity = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;

    BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger saveDuration = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;

    BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger startTime = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO;

    /**
     * Outer list of inner lists of detail records; each inner list becomes one nested RLP list or
     * JSON array, so the grouping survives a round trip.
     */
    List<List<MetricsAccInfoDetail>> metricsAccInfoDetailLists;

    /**
     * Same shape as metricsAccInfoDetailLists, written as the fifth RLP item and under
     * local_accounts_info.
     */
    List<List<MetricsAccInfoDetail>> localMetricsAccInfoDetailLists;

    public MetricsAccInfo(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger granularity, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger saveDuration,
                          BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger startTime,
                          List<List<MetricsAccInfoDetail>> metricsAccInfoDetailLists,
                          List<List<MetricsAccInfoDetail>> localMetricsAccInfoDetailLists) {
        // The lists are stored as passed in, so later changes the caller makes to them show up in
        // this object.
        this.granularity = granularity;
        this.saveDuration = saveDuration;
        this.startTime = startTime;
        this.metricsAccInfoDetailLists = metricsAccInfoDetailLists;
        this.localMetricsAccInfoDetailLists = localMetricsAccInfoDetailLists;
    }

    public MetricsAccInfo() {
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

    public List<List<MetricsAccInfoDetail>> getMetricsAccInfoDetailLists() {
        return metricsAccInfoDetailLists;
    }

    public void setMetricsAccInfoDetailLists(List<List<MetricsAccInfoDetail>> metricsAccInfoDetailLists) {
        this.metricsAccInfoDetailLists = metricsAccInfoDetailLists;
    }

    public List<List<MetricsAccInfoDetail>> getLocalMetricsAccInfoDetailLists() {
        return localMetricsAccInfoDetailLists;
    }

    public void setLocalMetricsAccInfoDetailLists(List<List<MetricsAccInfoDetail>> localMetricsAccInfoDetailLists) {
        this.localMetricsAccInfoDetailLists = localMetricsAccInfoDetailLists;
    }

    @Override
    public byte[] toRlp() {
        // Numbers are encoded from their BigInteger values, matching the byteArrayToBigInteger
        // decoding in fromRlp.
        byte[] rlpGranularity = Rlp.encodeBigInteger(this.granularity.getValue());
        byte[] rlpSaveDuration = Rlp.encodeBigInteger(this.saveDuration.getValue());
        byte[] rlpStartTime = Rlp.encodeBigInteger(this.startTime.getValue());

        // Each inner list becomes an RLP list of its records' encodings, then all of them are
        // wrapped once more; two inner lists of 3 and 1 records give a list holding lists of 3 and
        // 1 items. An empty inner list still yields an empty RLP list, so its slot is kept.
        List<byte[]> data = new ArrayList<>();
        for(List<MetricsAccInfoDetail> item : metricsAccInfoDetailLists) {
            List<byte[]> itemdata = new ArrayList<>();
            for (MetricsAccInfoDetail object : item) {
                itemdata.add(object.toRlp());
            }
            data.add(Rlp.encodeList(itemdata));
        }

        // Same two-level encoding for the local lists; iterating requires this list to be non-null
        // as well.
        List<byte[]> localdata = new ArrayList<>();
        for(List<MetricsAccInfoDetail> item : localMetricsAccInfoDetailLists) {
            List<byte[]> itemdata = new ArrayList<>();
            for (MetricsAccInfoDetail object : item) {
                itemdata.add(object.toRlp());
            }
            localdata.add(Rlp.encodeList(itemdata));
        }

        // Item order is granularity, save duration, start time, detail lists, local detail lists;
        // fromRlp reads indexes 0 to 4 in exactly this order.
        return Rlp.encodeList(rlpGranularity, rlpSaveDuration, rlpStartTime, Rlp.encodeList(data),
                Rlp.encodeList(localdata));
    }

    @Override
    public void fromRlp(RlpList rlp) {
        // Each number is rebuilt by Fixed64BitUnsignedInteger.valueOf from the item's raw bytes
        // read as a BigInteger.
        this.granularity = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(rlp.get(0).getRlpData()));
        this.saveDuration = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(rlp.get(1).getRlpData()));
        this.startTime = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(ByteUtils.byteArrayToBigInteger(rlp.get(2).getRlpData()));

        // Items 3 and 4 must be RLP lists of lists, or the casts throw ClassCastException; each
        // innermost list is handed to a fresh MetricsAccInfoDetail, so the nesting read back
        // matches what toRlp wrote.
        metricsAccInfoDetailLists = new ArrayList<>();
        RlpList data = (RlpList) rlp.get(3);
        for (RlpElement element : data) {
            List<MetricsAccInfoDetail> item = new ArrayList<>();
            RlpList elementData = (RlpList) element;
            for(RlpElement itemList : elementData) {
                MetricsAccInfoDetail object = new MetricsAccInfoDetail();
                object.fromRlp((RlpList)itemList);
                item.add(object);
            }
            metricsAccInfoDetailLists.add(item);
        }

        // The data variable is reused for item 4 and decoded the same way into a new list, so the
        // earlier contents of both fields are replaced, not merged.
        localMetricsAccInfoDetailLists = new ArrayList<>();
        data = (RlpList) rlp.get(4);
        for (RlpElement element : data) {
            List<MetricsAccInfoDetail> item = new ArrayList<>();
            RlpList elementData = (RlpList) element;
            for(RlpElement itemList : elementData) {
                MetricsAccInfoDetail object = new MetricsAccInfoDetail();
                object.fromRlp((RlpList)itemList);
                item.add(object);
            }
            localMetricsAccInfoDetailLists.add(item);
        }
    }

    @Override
    public void toJson(JSONObject json) {
        // The three numbers are written as BigInteger values under snake_case keys that fromJson
        // reads back.
        json.put("granularity", this.granularity.getValue());
        json.put("save_duration", this.saveDuration.getValue());
        json.put("start_time", this.startTime.getValue());

        // A null outer list yields an empty array rather than a missing key; each inner list
        // becomes a nested array of detail objects in list order.
        JSONArray jsonArray = new JSONArray();
        if (metricsAccInfoDetailLists != null) {
            for(List<MetricsAccInfoDetail> item : metricsAccInfoDetailLists) {
                JSONArray itemArray = new JSONArray();
                for (MetricsAccInfoDetail object : item) {
                    JSONObject jsonObject = new JSONObject();
                    object.toJson(jsonObject);
                    itemArray.add(jsonObject);
                }
                jsonArray.add(itemArray);
            }
        }
        json.put("accounts_info",jsonArray);

        // jsonArray is reassigned to a fresh array for the local lists; reusing the old one would
        // put both groups under local_accounts_info.
        jsonArray = new JSONArray();
        if (localMetricsAccInfoDetailLists != null) {
            for(List<MetricsAccInfoDetail> item : localMetricsAccInfoDetailLists) {
                JSONArray itemArray = new JSONArray();
                for (MetricsAccInfoDetail object : item) {
                    JSONObject jsonObject = new JSONObject();
                    object.toJson(jsonObject);
                    itemArray.add(jsonObject);
                }
                jsonArray.add(itemArray);
            }
        }
        json.put("local_accounts_info",jsonArray);
    }

    @Override
    public void fromJson(JSONObject json) {

        this.granularity = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(json.getBigInteger("granularity"));
        this.saveDuration = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(json.getBigInteger("save_duration"));
        this.startTime = BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(json.getBigInteger("start_time"));

        // Null entries in the outer array are skipped, so the rebuilt list can be shorter than the
        // array; an array of [list, null, list] gives two inner lists.
        metricsAccInfoDetailLists = new ArrayList<>();
        JSONArray jsonArray = json.getJSONArray("accounts_info");
        if (jsonArray != null) {
            Iterator iterator = jsonArray.iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if (object != null) {
                    List<MetricsAccInfoDetail> item = new ArrayList<>();
                    // A string entry is not parsed; it becomes an inner list holding one
                    // default-constructed detail record, whose counter list stays null.
                    if (object instanceof String) {
                        item.add(new MetricsAccInfoDetail());
                    } else {
                        // Any other entry must be a JSONArray of JSONObjects, or the casts throw;
                        // each object is decoded by MetricsAccInfoDetail.fromJson in array order.
                        JSONArray objectArray = (JSONArray) object;
                        Iterator objectIterator = objectArray.iterator();
                        while (objectIterator.hasNext()) {
                            MetricsAccInfoDetail objectDetail = new MetricsAccInfoDetail();
                            objectDetail.fromJson((JSONObject) objectIterator.next());
                            item.add(objectDetail);
                        }
                    }
                    metricsAccInfoDetailLists.add(item);
                }
            }
        }

        // The local lists follow the same rules: null entries are skipped and a string entry
        // becomes one default record.
        localMetricsAccInfoDetailLists = new ArrayList<>();
        JSONArray jsonArray1 = json.getJSONArray("local_accounts_info");
        if (jsonArray1 != null) {
            Iterator iterator = jsonArray1.iterator();
            while(iterator.hasNext()){
                Object object = iterator.next();
                if (object != null) {
                    List<MetricsAccInfoDetail> item = new ArrayList<>();
                    if (object instanceof String) {
                        item.add(new MetricsAccInfoDetail());
                    } else {
                        JSONArray objectArray = (JSONArray) object;
                        Iterator objectIterator = objectArray.iterator();
                        while (objectIterator.hasNext()) {
                            MetricsAccInfoDetail objectDetail = new MetricsAccInfoDetail();
                            objectDetail.fromJson((JSONObject) objectIterator.next());
                            item.add(objectDetail);
                        }
                    }
                    localMetricsAccInfoDetailLists.add(item);
                }
            }
        }
    }
}
