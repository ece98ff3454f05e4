/*
 * Response message that returns the transaction-cache status as a TransactionCacheInfo object. The
 * RLP form is a two-element list: the base response's nested list, then the info's own nested
 * list. The JSON form nests the info as an object under "transaction_cache_info". Both decoders
 * build a new info object and fill it from the matching part.
 */
package com.alipay.mychain.sdk.message.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.TransactionCacheInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * 查询交易缓存Status应答消息
 */
public class QueryTransactionCacheStatusResponse extends Response {

    /**
     * Null after the no-arg constructor until the setter or a decode fills it, and toRlp and
     * toJson dereference it, so it must be set before encoding.
     */
    private TransactionCacheInfo transactionCacheInfo;

    public QueryTransactionCacheStatusResponse() {
        super(MessageType.MSG_TYPE_STATUS_RESP_TX_CACHE);
    }

    public QueryTransactionCacheStatusResponse(TransactionCacheInfo transactionCacheInfo) {
        super(MessageType.MSG_TYPE_STATUS_RESP_TX_CACHE);
        this.transactionCacheInfo = transactionCacheInfo;
    }

    public TransactionCacheInfo getTransactionCacheInfo() {
        return transactionCacheInfo;
    }

    public void setTransactionCacheInfo(TransactionCacheInfo transactionCacheInfo) {
        this.transactionCacheInfo = transactionCacheInfo;
    }

    @Override
    public byte[] toRlp() {
        // The info encodes itself as a list, which becomes element 1 beside the base response at
        // element 0.
        byte[] transaction_cache = this.transactionCacheInfo.toRlp();
        return Rlp.encodeList(super.toRlp(), transaction_cache);
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList)list.get(0));
        // A new instance is made on each decode, so any earlier info is replaced rather than
        // merged.
        this.transactionCacheInfo = new TransactionCacheInfo();
        this.transactionCacheInfo.fromRlp((RlpList)list.get(1));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        // The info writes into its own object, which is then nested, so its keys cannot collide
        // with the base response keys.
        JSONObject object = new JSONObject();
        this.transactionCacheInfo.toJson(object);
        jsonObject.put("transaction_cache_info", object);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.transactionCacheInfo = new TransactionCacheInfo();
        this.transactionCacheInfo.fromJson(jsonObject.getJSONObject("transaction_cache_info"));
    }

}
