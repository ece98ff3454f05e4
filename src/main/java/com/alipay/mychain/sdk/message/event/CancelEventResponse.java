/*
 * Reply to an event cancel request, adding nothing beyond its message type.
 */
package com.alipay.mychain.sdk.message.event;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

public class CancelEventResponse extends Response {
    public CancelEventResponse() {
        super(MessageType.MSG_TYPE_EVENT_RESP_CANCEL);
    }
}
