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
 * wSet map goes from a key to a map of BigInteger to value; in JSON that number is read as "op".
 */
public class StorageRwSet extends MychainObject {
    private List<Map<byte[], byte[]>>                     rSet;
    private List<Map<byte[], Map<BigInteger, byte[]>>>    wSet;

    public List<Map<byte[], byte[]>> getrSet() {
        return rSet;
    }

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
        // toRlp has no null check, unlike toJson, so both sets must be non-null. All read maps go
        // into one flat list as key, value, key, value. HashMap iteration order is unspecified, so
        // the byte order can vary.
        List<byte[]> rList = new ArrayList<>();
        for (Map<byte[], byte[]> map : rSet) {
            Iterator<Entry<byte[], byte[]>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<byte[], byte[]> item = iterator.next();
                rList.add(Rlp.encodeElement(item.getKey()));
                rList.add(Rlp.encodeElement(item.getValue()));
            }
        }

        List<byte[]> wList = new ArrayList<>();
        for (Map<byte[], Map<BigInteger, byte[]>> map : wSet) {
            Iterator<Entry<byte[], Map<BigInteger, byte[]>>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<byte[], Map<BigInteger, byte[]>> item = iterator.next();
                // Each write entry adds two items: the key, then a nested list that alternates an
                // encoded BigInteger and a value.
                wList.add(Rlp.encodeElement(item.getKey()));

                List<byte[]> bytes = new ArrayList<>();
                Iterator<Entry<BigInteger, byte[]>> iterator2 = item.getValue().entrySet()
                    .iterator();
                while (iterator2.hasNext()) {
                    Entry<BigInteger, byte[]> next = iterator2.next();
                    bytes.add(Rlp.encodeBigInteger(next.getKey()));
                    bytes.add(Rlp.encodeElement(next.getValue()));
                }
                wList.add(Rlp.encodeList(bytes));
            }
        }

        // The outer list has exactly two items, read set first; fromRlp reads them at positions 0
        // and 1.
        return Rlp.encodeList(Rlp.encodeList(rList), Rlp.encodeList(wList));
    }

    @Override
    public void fromRlp(RlpList list) {
        this.rSet = new ArrayList<>();
        RlpList rData = (RlpList) list.get(0);
        for (RlpElement element : rData) {
            // Every element must be an RLP list, or the cast throws ClassCastException.
            RlpList rlpList = (RlpList) element;
            // An odd item count drops the last item, e.g. 5 items give 2 pairs.
            int size = rlpList.size() / 2;
            // byte[] keys hash by identity, so two pairs with equal key bytes stay separate
            // entries.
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
                RlpList mapData = (RlpList) rlpList.get(i * 2 + 1);
                HashMap<BigInteger, byte[]> map1 = new HashMap<>();
                for (int j = 0; j < mapData.size() / 2; j++) {
                    // BigInteger reads the bytes as big-endian two's complement, so a leading 0x80
                    // byte gives a negative number. An empty item throws NumberFormatException.
                    map1.put(new BigInteger(mapData.get(j * 2).getRlpData()), mapData.get(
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
        // A null set is written as an empty array, not omitted.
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
                        // The BigInteger goes in as a JSON number, while keys and values go in as
                        // hex strings.
                        jsArray.add(next.getKey());
                        jsArray.add(ByteUtils.toHexString(next.getValue()));
                    }
                    jsonArray.add(jsArray);
                }
                wArray.add(jsonArray);
            }
        }

        data.put("storage_r_set", rArray);
        data.put("storage_w_set", wArray);
    }

    @Override
    public void fromJson(JSONObject data) {
        rSet = new ArrayList<>();
        JSONArray rArray = data.getJSONArray("storage_r_set");
        if (rArray != null) {
            for (Object object : rArray) {
                // Only JSON object elements are read, and anything else is skipped. Each object
                // becomes a one-entry map from "key" to "value". A missing array leaves an empty
                // list.
                if (object instanceof JSONObject) {
                    Map<byte[], byte[]> map = new HashMap<>();
                    map.put(((JSONObject) object).getBytes("key"), ((JSONObject) object).getBytes("value"));
                    rSet.add(map);
                }
            }
        }

        wSet = new ArrayList<>();
        JSONArray wArray = data.getJSONArray("storage_w_set");
        if (wArray != null) {
            for (Object object : wArray) {
                if (object instanceof JSONObject) {
                    HashMap<byte[], Map<BigInteger, byte[]>> map = new HashMap<>();
                    HashMap<BigInteger, byte[]> map1 = new HashMap<>();
                    // Each write object yields one key holding one "op" and its value.
                    map1.put(((JSONObject) object).getBigInteger("op"), ((JSONObject) object).getBytes("value"));
                    map.put(((JSONObject) object).getBytes("key"), map1);
                    wSet.add(map);
                }
            }
        }
    }
}
