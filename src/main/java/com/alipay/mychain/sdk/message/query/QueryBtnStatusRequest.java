/*
 * Sends one BTNInfoType mask byte after the base request fields. RLP carries it as a single byte,
 * and JSON carries it as an unsigned number under query_type.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.BTNInfoType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * Asks a node for its BTN status data. The BTNInfoType mask picks which kinds of configuration
 * are wanted. The layout is [base request, mask byte].
 */
public class QueryBtnStatusRequest extends Request {
    private BTNInfoType infoType = new BTNInfoType();

    public QueryBtnStatusRequest() {
        super(MessageType.MSG_TYPE_BTN_REQ_STATUS_DATA);
    }

    @Override
    public boolean isValid() {
        return super.isValid() && infoType != null;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeByte(infoType.getQueryByte()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        byte[] mask = rlpList.get(1).getRlpData();
        // An empty element reads as mask 0. Otherwise only the last byte counts, so data {0x01,
        // 0x07} gives mask 0x07.
        this.infoType = new BTNInfoType(mask.length == 0 ? 0 : mask[mask.length - 1]);
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        // Masking with 0xff writes the byte as unsigned, so byte -1 appears as 255; fromJson casts
        // 255 back to byte -1.
        o.put("query_type", infoType.getQueryByte() & 0xff);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.infoType = new BTNInfoType((byte) o.getIntValue("query_type"));
    }
}
