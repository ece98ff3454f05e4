/*
 * Holds an ordered list of transaction hashes and converts it to and from RLP and JSON. toRlp
 * nests the hashes as an inner list after the base request, and fromRlp reads that same inner list
 * back. The JSON form keeps the hashes as hex strings under "hashes". toRlp and toJson call
 * getValue on every entry, which is why isValid rules out null entries.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for several transactions at once, looked up by their hashes. The layout is [base
 * request, [hash...]]; the answer lists the transactions in the same order.
 */
public class QueryTransactionListRequest extends Request {

    private List<Hash> txHashes = new ArrayList<>();

    public QueryTransactionListRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_TRANSACTION_LIST);
    }

    /**
     * Needs at least one hash and no null entry.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && txHashes != null && !txHashes.isEmpty() && !txHashes.contains(null);
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<>();
        for (Hash hash : txHashes) {
            data.add(Rlp.encodeElement(hash.getValue()));
        }
        // Wrapping the hashes in their own list keeps the layout at two top-level items, whatever
        // the number of hashes.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The list is replaced rather than appended to, so decoding twice does not double the
        // hashes.
        txHashes = new ArrayList<>();
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            txHashes.add(new Hash(element.getRlpData()));
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray array = new JSONArray();
        for (Hash hash : txHashes) {
            array.add(ByteUtils.toHexString(hash.getValue()));
        }
        jsonObject.put("hashes", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        txHashes = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("hashes");
        for (Object item : array) {
            // Each item is cast to String, so the array must hold hex strings in the form toJson
            // writes. Any other item type throws ClassCastException.
            txHashes.add(new Hash((String) item));
        }
    }
}
