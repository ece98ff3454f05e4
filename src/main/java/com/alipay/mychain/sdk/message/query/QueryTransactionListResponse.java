/*
 * Carries a list of transactions and converts it to and from RLP and JSON. Each transaction
 * encodes itself, and the response wraps those encodings in an inner list placed after the base
 * response. fromRlp walks that inner list and builds one Transaction per item. The JSON form keeps
 * each transaction as a nested object in the "transactions" array. An empty list encodes as an
 * empty inner list.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;
import java.util.List;

/**
 * Response listing the transactions asked for, in the order of the request's hashes. The layout
 * is [base response, [transaction...]].
 */
public class QueryTransactionListResponse extends Response {

    private List<Transaction> transactions = new ArrayList<>();

    public QueryTransactionListResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_TRANSACTION_LIST);
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> data = new ArrayList<>();
        for (Transaction transaction : transactions) {
            data.add(transaction.toRlp());
        }
        // Nesting the per-transaction encodings keeps the layout at two top-level items, however
        // many transactions there are.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeList(data));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Replacing the list means each decode starts from empty rather than adding to earlier
        // results.
        transactions = new ArrayList<>();
        for (RlpElement element : (RlpList) rlpList.get(1)) {
            Transaction transaction = new Transaction();
            // Each item must itself be a list, the shape that Transaction.toRlp produces;
            // otherwise the cast fails.
            transaction.fromRlp((RlpList) element);
            transactions.add(transaction);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONArray array = new JSONArray();
        for (Transaction transaction : transactions) {
            JSONObject item = new JSONObject();
            transaction.toJson(item);
            array.add(item);
        }
        jsonObject.put("transactions", array);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        transactions = new ArrayList<>();
        JSONArray array = jsonObject.getJSONArray("transactions");
        for (Object item : array) {
            Transaction transaction = new Transaction();
            // Items must be JSON objects, as toJson writes them; any other type fails the cast.
            transaction.fromJson((JSONObject) item);
            transactions.add(transaction);
        }
    }
}
