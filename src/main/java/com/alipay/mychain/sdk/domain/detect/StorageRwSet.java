/*
 * Holds the storage read and write sets and converts them to and from RLP and JSON. Both formats
 * flatten each map into an alternating key, value sequence. In RLP each write entry's value is a
 * nested list of BigInteger and value pairs; in JSON the keys and values are hex strings in arrays
 * under "storage_r_set" and "storage_w_set". fromRlp and fromJson replace both lists with new
 * lists of new HashMaps. The maps are keyed by byte[], which Java compares by identity, so a
 * lookup with another array of equal content finds nothing.
 */
package com.alipay.mychain.sdk.domain.detect;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Read and write sets of contract storage. Each rSet map goes from a storage key to a value. Each
 * wSet map goes from a key to a map of BigInteger to value.
 */
public class StorageRwSet extends MychainObject {
    /**
     * One map per list element; all four conversions keep the list order, so the element at index
     * i round-trips to index i.
     */
    private List<Map<byte[], byte[]>>                     rSet;
    /**
     * The inner BigInteger keys go to RLP through encodeBigInteger and to JSON as the BigInteger
     * object itself, not as hex.
     */
    private List<Map<byte[], Map<BigInteger, byte[]>>>    wSet;

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<Map<byte[], byte[]>> getrSet() {
        return rSet;
    }

    /**
     * Stores the given reference without copying; toRlp needs it to be non-null.
     */
    public void setrSet(List<Map<byte[], byte[]>> rSet) {
        this.rSet = rSet;
    }

    public List<Map<byte[], Map<BigInteger, byte[]>>> getwSet() {
        return wSet;
    }

    public void setwSet(List<Map<byte[], Map<BigInteger, byte[]>>> wSet) {
        this.wSet = wSet;
    }

    @Override
    public byte[] toRlp() {
        // toRlp has no null check, unlike toJson, so both sets must be non-null. Each read map
        // becomes one nested list of key, value, key, value. HashMap iteration order is
        // unspecified, so the byte order can vary.
        List<byte[]> rList = new ArrayList<>();
        for (Map<byte[], byte[]> map : rSet) {
            Iterator<Entry<byte[], byte[]>> iterator = map.entrySet().iterator();
            List<byte[]> pairs = new ArrayList<>();
            while (iterator.hasNext()) {
                Entry<byte[], byte[]> item = iterator.next();
                pairs.add(Rlp.encodeElement(item.getKey()));
                pairs.add(Rlp.encodeElement(item.getValue()));
            }
            rList.add(Rlp.encodeList(pairs));
        }

        List<byte[]> wList = new ArrayList<>();
        // A write entry becomes the key followed by one nested list, so a map {k: {1: v}} encodes
        // as [k, [1, v]].
        for (Map<byte[], Map<BigInteger, byte[]>> map : wSet) {
            Iterator<Entry<byte[], Map<BigInteger, byte[]>>> iterator = map.entrySet().iterator();
            List<byte[]> pairs = new ArrayList<>();
            while (iterator.hasNext()) {
                Entry<byte[], Map<BigInteger, byte[]>> item = iterator.next();
                pairs.add(Rlp.encodeElement(item.getKey()));

                List<byte[]> bytes = new ArrayList<>();
                Iterator<Entry<BigInteger, byte[]>> iterator2 = item.getValue().entrySet()
                    .iterator();
                while (iterator2.hasNext()) {
                    Entry<BigInteger, byte[]> next = iterator2.next();
                    bytes.add(Rlp.encodeBigInteger(next.getKey()));
                    bytes.add(Rlp.encodeElement(next.getValue()));
                }
                pairs.add(Rlp.encodeList(bytes));
            }
            wList.add(Rlp.encodeList(pairs));
        }

        // The outer list always has two items, reads first and then writes, and fromRlp reads them
        // back at index 0 and 1.
        return Rlp.encodeList(Rlp.encodeList(rList), Rlp.encodeList(wList));
    }

    @Override
    public void fromRlp(RlpList list) {
        this.rSet = new ArrayList<>();
        // Each element must be an RLP list; any other element makes the cast throw
        // ClassCastException.
        RlpList rData = (RlpList) list.get(0);
        for (RlpElement element : rData) {
            RlpList rlpList = (RlpList) element;
            // Integer division drops a trailing unpaired item, so a list of 5 items gives 2
            // entries.
            int size = rlpList.size() / 2;
            Map<byte[], byte[]> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                map.put(rlpList.get(i * 2).getRlpData(), rlpList.get(i * 2 + 1).getRlpData());
            }
            this.rSet.add(map);
        }

        this.wSet = new ArrayList<>();
        RlpList wData = (RlpList) list.get(1);
        for (RlpElement element : wData) {
            RlpList rlpList = (RlpList) element;
            int size = rlpList.size() / 2;
            Map<byte[], Map<BigInteger, byte[]>> map = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // The item after each key must itself be a list of BigInteger and value pairs, as
                // toRlp writes it.
                RlpList mapData = (RlpList) rlpList.get(i * 2 + 1);
                HashMap<BigInteger, byte[]> map1 = new HashMap<>();
                for (int j = 0; j < mapData.size() / 2; j++) {
                    // The bytes are the unsigned big-endian form encodeBigInteger writes; an empty
                    // item is 0.
                    map1.put(ByteUtils.byteArrayToBigInteger(mapData.get(j * 2).getRlpData()), mapData.get(
                        j * 2 + 1).getRlpData());
                }
                map.put(rlpList.get(i * 2).getRlpData(), map1);
            }
            this.wSet.add(map);
        }
    }

    @Override
    public void toJson(JSONObject data) {
        JSONArray rArray = new JSONArray();
        // A null set still writes an empty array, so both keys are always present in the output.
        if (rSet != null) {
            for (Map<byte[], byte[]> map : rSet) {
                Iterator<Entry<byte[], byte[]>> iterator = map.entrySet().iterator();
                JSONArray jsonArray = new JSONArray();
                while (iterator.hasNext()) {
                    Entry<byte[], byte[]> item = iterator.next();
                    jsonArray.add(ByteUtils.toHexString(item.getKey()));
                    jsonArray.add(ByteUtils.toHexString(item.getValue()));
                }
                rArray.add(jsonArray);
            }
        }

        JSONArray wArray = new JSONArray();
        if (wSet != null) {
            for (Map<byte[], Map<BigInteger, byte[]>> map : wSet) {
                Iterator<Entry<byte[], Map<BigInteger, byte[]>>> iterator = map.entrySet()
                        .iterator();
                JSONArray jsonArray = new JSONArray();
                while (iterator.hasNext()) {
                    Entry<byte[], Map<BigInteger, byte[]>> item = iterator.next();
                    jsonArray.add(ByteUtils.toHexString(item.getKey()));
                    Iterator<Entry<BigInteger, byte[]>> iterator2 = item.getValue().entrySet()
                            .iterator();
                    JSONArray jsArray = new JSONArray();
                    while (iterator2.hasNext()) {
                        Entry<BigInteger, byte[]> next = iterator2.next();
                        // Added as a number, which fromJson reads back with getBigInteger.
                        jsArray.add(next.getKey());
                        jsArray.add(ByteUtils.toHexString(next.getValue()));
                    }
                    jsonArray.add(jsArray);
                }
                wArray.add(jsonArray);
            }
        }

        // The key names must match the ones fromJson reads.
        data.put("storage_r_set", rArray);
        data.put("storage_w_set", wArray);
    }

    @Override
    public void fromJson(JSONObject data) {
        rSet = new ArrayList<>();
        JSONArray rArray = data.getJSONArray("storage_r_set");
        if (rArray != null) {
            for (Object object : rArray) {
                // Each element is the array toJson writes for one map: hex key, hex value, ...
                // Anything else is skipped. A missing array leaves an empty list.
                if (object instanceof JSONArray) {
                    JSONArray pairs = (JSONArray) object;
                    Map<byte[], byte[]> map = new HashMap<>();
                    // The i + 1 < size bound skips a trailing unpaired element, so an array of 3
                    // strings gives one entry.
                    for (int i = 0; i + 1 < pairs.size(); i += 2) {
                        map.put(ByteUtils.hexStringToBytes(pairs.getString(i)), ByteUtils.hexStringToBytes(pairs.getString(i + 1)));
                    }
                    rSet.add(map);
                }
            }
        }

        wSet = new ArrayList<>();
        JSONArray wArray = data.getJSONArray("storage_w_set");
        if (wArray != null) {
            for (Object object : wArray) {
                if (object instanceof JSONArray) {
                    JSONArray pairs = (JSONArray) object;
                    HashMap<byte[], Map<BigInteger, byte[]>> map = new HashMap<>();
                    for (int i = 0; i + 1 < pairs.size(); i += 2) {
                        // The element after each hex key must be the nested array of BigInteger
                        // and hex value pairs.
                        JSONArray ops = pairs.getJSONArray(i + 1);
                        HashMap<BigInteger, byte[]> map1 = new HashMap<>();
                        for (int j = 0; j + 1 < ops.size(); j += 2) {
                            map1.put(ops.getBigInteger(j), ByteUtils.hexStringToBytes(ops.getString(j + 1)));
                        }
                        map.put(ByteUtils.hexStringToBytes(pairs.getString(i)), map1);
                    }
                    wSet.add(map);
                }
            }
        }
    }
}
