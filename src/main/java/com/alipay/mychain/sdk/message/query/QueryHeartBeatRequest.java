/*
 * Heartbeat request that adds only its message type; its validity check defers wholly to the base
 * request.
 */
package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryHeartBeatRequest extends Request {
    public QueryHeartBeatRequest() {
        super(MessageType.MSG_TYPE_REQ_CLIENT_HEARTBEAT);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
