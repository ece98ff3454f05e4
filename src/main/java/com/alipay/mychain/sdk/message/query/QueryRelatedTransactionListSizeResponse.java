/*
 * Returns the related-transaction count as one long after the base response, and under size in
 * JSON.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Number of transactions related to the account asked about. The layout is [base response, size].
 */
public class QueryRelatedTransactionListSizeResponse extends Response {
    /**
     * Zero until decoded, so a response that was never filled reports no related transactions.
     */
    private long size = 0;

    public QueryRelatedTransactionListSizeResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_LIST_SIZE);
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeLong(size));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // fromRlp reads position 1 with ByteUtils.byteArrayToLong, the same slot that toRlp writes
        // with Rlp.encodeLong.
        this.size = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("size", size);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.size = o.getLongValue("size");
    }
}
