/*
 * Request for a block header located by timestamp, adding one long to the base request fields.
 * toRlp writes [base request, timestamp] and fromRlp reads the same positions. The JSON form
 * stores the value under "timestamp".
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryBlockHeaderByTimestampRequest extends Request {

    /**
     * Zero by default, which isValid rejects, so a timestamp has to be supplied through the
     * constructor or setTimestamp.
     */
    private long timestamp = 0;

    public QueryBlockHeaderByTimestampRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS);
    }

    public QueryBlockHeaderByTimestampRequest(long timestamp) {
        super(MessageType.MSG_TYPE_QUERY_REQ_BLOCK_HEADER_BY_TS);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Validity rests only on the timestamp being positive: 0 and -5 fail while 1 passes. The base
     * request check is not part of this result.
     */
    @Override
    public boolean isValid() {
        return timestamp > 0;
    }

    @Override
    public byte[] toRlp() {
        byte[] timestampBytes = Rlp.encodeLong(timestamp);
        return Rlp.encodeList(super.toRlp(), timestampBytes);
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.timestamp = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("timestamp", this.timestamp);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.timestamp = jsonObject.getLong("timestamp");
    }
}
