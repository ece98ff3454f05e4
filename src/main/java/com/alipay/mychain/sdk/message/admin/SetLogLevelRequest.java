/*
 * Builds the admin request that changes a node's log level. A caller picks the level and,
 * optionally, the chain group id; the request then encodes the level as an integer after the base
 * request fields. isValid checks the one field that the encoders dereference.
 */
package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.status.LogLevel;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Admin request that sets the node's log level. The RLP order is [base request, level value].
 */
public class SetLogLevelRequest extends Request {

    /**
     * Stays INFO when the no-argument constructor is used, until fromRlp or fromJson replaces it.
     */
    private LogLevel logLevel = LogLevel.INFO;

    public SetLogLevelRequest() {
        super(MessageType.MSG_TYPE_ADMIN_REQ_UPDATE_LOG_LEVEL);
    }

    public SetLogLevelRequest(LogLevel logLevel) {
        super(MessageType.MSG_TYPE_ADMIN_REQ_UPDATE_LOG_LEVEL);
        this.logLevel = logLevel;
    }

    public SetLogLevelRequest(LogLevel logLevel, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(logLevel);
        setGroupId(myChainId);
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    @Override
    public boolean isValid() {
        // A null level fails here. The one-argument constructors accept null, and toRlp and toJson
        // would throw NullPointerException on it.
        return super.isValid() && logLevel != null;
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
