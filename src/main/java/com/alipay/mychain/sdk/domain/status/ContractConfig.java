package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The contract settings of a node, by name, in the order the node reports them. RLP form is
 * [[name, value]...]; JSON form is an array of {"key": name, "value": value}.
 */
public class ContractConfig {

    /**
     * LinkedHashMap keeps the reported order through RLP and JSON round trips. A plain HashMap
     * would reorder the settings.
     */
    private Map<String, String> configs = new LinkedHashMap<String, String>();

    public ContractConfig() {
    }

    public byte[] toRlp() {
        List<byte[]> items = new ArrayList<byte[]>();
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            items.add(Rlp.encodeList(Rlp.encodeString(entry.getKey()), Rlp.encodeString(entry.getValue())));
        }
        return Rlp.encodeList(items);
    }

    public void fromRlp(RlpList rlpList) {
        this.configs = new LinkedHashMap<String, String>();
        for (RlpElement element : rlpList) {
            // Each element must be a two-item list, or the cast throws. A repeated name keeps its
            // last value but its first position.
            RlpList pair = (RlpList) element;
            configs.put(ByteUtils.byteArrayToString(pair.get(0).getRlpData()),
                ByteUtils.byteArrayToString(pair.get(1).getRlpData()));
        }
    }

    public void toJson(JSONArray jsonArray) {
        for (Map.Entry<String, String> entry : configs.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("key", entry.getKey());
            item.put("value", entry.getValue());
            jsonArray.add(item);
        }
    }

    /**
     * Replaces the settings with the array's pairs; a null array leaves none.
     */
    public void fromJson(JSONArray jsonArray) {
        this.configs = new LinkedHashMap<String, String>();
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            // A repeated key keeps its last value. A missing "key" field is stored as a null key.
            configs.put(item.getString("key"), item.getString("value"));
        }
    }
}
