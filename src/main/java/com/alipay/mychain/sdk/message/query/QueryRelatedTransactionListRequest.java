package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Asks for one page of the transactions related to an account: at most count hashes, starting at
 * index startIndex of the account's list (oldest first). The layout is [base request, id,
 * startIndex, count].
 */
public class QueryRelatedTransactionListRequest extends Request {
    /**
     * No setter and no argument constructor; null until fromRlp or fromJson.
     */
    private Identity id;
    private long startIndex = 0;
    /**
     * The default 0 fails isValid, so a request that was never decoded is rejected.
     */
    private long count = 0;

    public QueryRelatedTransactionListRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_LIST);
    }

    /**
     * Rejects a missing id, Identity.ZERO, a negative start and a count below one.
     */
    @Override
    public boolean isValid() {
        return super.isValid() && id != null && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && startIndex >= 0 && count > 0;
    }

    @Override
    public byte[] toRlp() {
        // The order id, startIndex, count must match indexes 1, 2 and 3 in fromRlp.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(id.getValue()), Rlp.encodeLong(startIndex),
                Rlp.encodeLong(count));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.id = new Identity(rlpList.get(1).getRlpData());
        // Both numbers are read back as longs from the encodeLong bytes.
        this.startIndex = ByteUtils.byteArrayToLong(rlpList.get(2).getRlpData());
        this.count = ByteUtils.byteArrayToLong(rlpList.get(3).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("id", ByteUtils.toHexString(id.getValue()));
        o.put("start_index", startIndex);
        o.put("count", count);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.id = new Identity(o.getString("id"));
        // Missing keys read as 0, so a missing count fails isValid and a missing start means index
        // 0.
        this.startIndex = o.getLongValue("start_index");
        this.count = o.getLongValue("count");
    }
}
