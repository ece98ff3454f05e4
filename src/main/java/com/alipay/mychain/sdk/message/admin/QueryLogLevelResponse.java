/*
 * Carries the log level a node reports back, encoding it as an integer after the base response
 * fields in both RLP and JSON. Decoding replaces the field with whatever LogLevel.valueOf returns
 * for the integer it reads.
 */
package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.LogLevel;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * The node's log level. The RLP order is [base response, level value]; an unknown value reads
 * back as null.
 */
public class QueryLogLevelResponse extends Response {

    /**
     * Starts at INFO, so a response that was never decoded still encodes a level. toRlp and toJson
     * call getValue on this field, so setting it to null makes them throw NullPointerException.
     */
    private LogLevel logLevel = LogLevel.INFO;

    public QueryLogLevelResponse() {
        super(MessageType.MSG_TYPE_ADMIN_RESP_LOG_LEVEL);
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeInt(logLevel.getValue()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        this.logLevel = LogLevel.valueOf(ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("log_level", logLevel.getValue());
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.logLevel = LogLevel.valueOf(jsonObject.getIntValue("log_level"));
    }
}
