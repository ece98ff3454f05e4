/*
 * Heartbeat reply with no fields beyond the base response, identified only by its message type.
 */
package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

public class QueryHeartBeatResponse extends Response {
    public QueryHeartBeatResponse() {
        super(MessageType.MSG_TYPE_RESP_CLIENT_HEARTBEAT);
    }
}
