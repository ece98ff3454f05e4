/*
 * Returns a node's timestamp as a long after the base response fields: RLP-encoded with encodeLong
 * as item 1, and as a "timestamp" JSON number. The field stays 0 when the no-argument constructor
 * is used and nothing sets it.
 */
package com.alipay.mychain.sdk.message.query;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

public class QueryNodeTimestampResponse extends Response {
    private long timestamp;

    public QueryNodeTimestampResponse() {
        super(MessageType.MSG_TYPE_QUERY_RESP_TS);
    }

    public QueryNodeTimestampResponse(long timestamp) {
        super(MessageType.MSG_TYPE_QUERY_RESP_TS);
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public byte[] toRlp() {
        byte[] timestamp = Rlp.encodeLong(this.timestamp);
        return Rlp.encodeList(
                super.toRlp(),
                timestamp
        );
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Reads back the raw bytes of item 1 as a long, mirroring encodeLong in toRlp.
        this.timestamp = ByteUtils.byteArrayToLong(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject o) {
        super.toJson(o);
        // Stored as a plain JSON number, so 123 becomes "timestamp":123.
        o.put("timestamp", timestamp);
    }

    @Override
    public void fromJson(JSONObject o) {
        super.fromJson(o);
        this.timestamp = o.getLong("timestamp");
    }
}
