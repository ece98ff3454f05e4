package com.alipay.mychain.sdk.domain.account;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The public keys that may sign for an account, each with its weight. Keys keep their
 * insertion order, which is the order of the encodings. RLP form is [[public key, weight]...];
 * JSON form is an array of {"key": hex public key, "value": weight}.
 */
public class AuthMap {

    /**
     * A key put again, as PublicKey.equals sees it, keeps its first position and takes the later
     * weight.
     */
    private Map<PublicKey, Integer> authMap = new LinkedHashMap<PublicKey, Integer>();

    public AuthMap() {
    }

    /**
     * The map itself, so callers may add keys to it.
     */
    public Map<PublicKey, Integer> getAuthMap() {
        return authMap;
    }

    /**
     * Every key must hold bytes and every weight must be present and not negative. An empty map
     * is valid here; callers that need a key check for that themselves.
     */
    public boolean isValid() {
        for (Map.Entry<PublicKey, Integer> entry : authMap.entrySet()) {
            if (entry.getKey() == null || entry.getKey().getValue() == null || entry.getKey().getValue().length == 0) {
                return false;
            }
            if (entry.getValue() == null || entry.getValue() < 0) {
                return false;
            }
        }
        return true;
    }

    public byte[] toRlp() {
        List<byte[]> items = new ArrayList<byte[]>();
        for (Map.Entry<PublicKey, Integer> entry : authMap.entrySet()) {
            // Each entry becomes a two-item list [key bytes, weight]. An empty map encodes as an
            // empty list.
            items.add(Rlp.encodeList(Rlp.encodeElement(entry.getKey().getValue()), Rlp.encodeInt(entry.getValue())));
        }
        return Rlp.encodeList(items);
    }

    /**
     * Replaces the content with the pairs of the given list.
     */
    public void fromRlp(RlpList rlpList) {
        this.authMap = new LinkedHashMap<PublicKey, Integer>();
        for (RlpElement element : rlpList) {
            // Every element must be a nested list. A bare element throws ClassCastException.
            RlpList pair = (RlpList) element;
            authMap.put(new PublicKey(pair.get(0).getRlpData()), ByteUtils.byteArrayToInt(pair.get(1).getRlpData()));
        }
    }

    public void toJson(JSONArray jsonArray) {
        for (Map.Entry<PublicKey, Integer> entry : authMap.entrySet()) {
            JSONObject item = new JSONObject();
            item.put("key", entry.getKey().hexStrValue());
            item.put("value", entry.getValue());
            jsonArray.add(item);
        }
    }

    /**
     * Replaces the content with the array's pairs.
     */
    public void fromJson(JSONArray jsonArray) {
        // jsonArray must not be null.
        this.authMap = new LinkedHashMap<PublicKey, Integer>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            // A missing "value" reads as weight 0.
            authMap.put(new PublicKey(item.getString("key")), item.getIntValue("value"));
        }
    }
}
