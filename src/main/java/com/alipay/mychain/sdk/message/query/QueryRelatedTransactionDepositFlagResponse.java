/*
 * Returns the deposit flag for a transaction as a long after the base response fields, as RLP item
 * 1 via encodeLong and as a "deposit_flag" JSON number. It has a getter but no setter, so the flag
 * is set only through the constructor or by decoding.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryRelatedTransactionDepositFlagResponse extends Response {
    /**
     * Zero until a constructor or decoder assigns it.
     */
    private long depositFlag = 0;

    public QueryRelatedTransactionDepositFlagResponse(long depositFlag) {
        super(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_DEPOSIT_FLAG);
        this.depositFlag = depositFlag;
    }

    public QueryRelatedTransactionDepositFlagResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_RELATED_TX_DEPOSIT_FLAG);
    }

    public long getDepositFlag() {
        return depositFlag;
    }

    @Override
    public byte[] toRlp() {
        byte[] depositFlag = Rlp.encodeLong(this.depositFlag);
        return Rlp.encodeList(
                super.toRlp(),
                depositFlag
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.depositFlag = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        o.put("deposit_flag", depositFlag);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        // getLongValue yields 0 when the key is absent, so a reply without "deposit_flag" decodes
        // as flag 0.
        this.depositFlag = o.getLongValue("deposit_flag");
    }
}
