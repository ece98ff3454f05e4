/*
 * Returns one page of transaction hashes. In RLP they are nested as their own list after the base
 * response; in JSON they are an array of hex strings under hashes. Each decode path starts from a
 * new list, so decoding into a reused object does not append to older hashes.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of hashes of the transactions related to an account. The layout is [base response,
 * [hash...]].
 */
public class QueryRelatedTransactionListResponse extends Response {
    private List<Hash> txHashes = new ArrayList<>();

    public QueryRelatedTransactionListResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_LIST);
    }

    @Override
    public byte[] toRlp() {
        // Each hash is first encoded as an element, and the elements are then wrapped in one inner
        // list, so an empty page still encodes as an empty inner list at position 1.
        List<byte[]> data = new ArrayList<>();
        for (Hash hash : txHashes) {
            data.add(Rlp.encodeElement(hash.getValue()));
        }
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        txHashes = new ArrayList<>();
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            txHashes.add(new Hash(element.getRlpData()));
        }
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        JSONArray array = new JSONArray();
        for (Hash hash : txHashes) {
            array.add(ByteUtils.toHexString(hash.getValue()));
        }
        o.put("hashes", array);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        txHashes = new ArrayList<>();
        JSONArray array = o.getJSONArray("hashes");
        for (Object item : array) {
            // Each array item is cast to String, so any non-string entry throws
            // ClassCastException.
            txHashes.add(new Hash((String) item));
        }
    }
}
