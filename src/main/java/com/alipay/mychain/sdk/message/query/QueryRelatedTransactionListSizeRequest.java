/*
 * Sends one account id after the base request fields, as raw bytes in RLP and as hex text under id
 * in JSON, to ask for the size of that account's related-transaction list.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Asks how many transactions are related to an account (sent by it or to it). The layout is [base
 * request, id].
 */
public class QueryRelatedTransactionListSizeRequest extends Request {
    private Identity id;

    public QueryRelatedTransactionListSizeRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_RELATED_TX_LIST_SIZE);
    }

    /**
     * Rejects a missing id and Identity.ZERO.
     */
    @Override
    public boolean isValid() {
        // The zero check compares hex strings ignoring case, so an id whose hex text matches that
        // of Identity.ZERO in any letter case is rejected.
        return super.isValid() && id != null && !id.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(id.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // fromRlp builds the Identity from the element bytes without checking for zero; isValid
        // must be called to catch that case.
        this.id = new Identity(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("id", ByteUtils.toHexString(id.getValue()));
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.id = new Identity(o.getString("id"));
    }
}
