package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

/**
 * Admin request for the node's current log level. It carries only the base request fields.
 */
public class QueryLogLevelRequest extends Request {

    public QueryLogLevelRequest() {
        super(MessageType.MSG_TYPE_ADMIN_REQ_LOG_LEVEL);
    }

    /**
     * The chain id is stored as the group id. The no-arg constructor runs first to set the message
     * type.
     */
    public QueryLogLevelRequest(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this();
        setGroupId(myChainId);
    }
}
