package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

/**
 * Answer to a set-log-level request; the error code tells whether the level was changed.
 */
public class SetLogLevelResponse extends Response {

    /**
     * Adds no fields, so its RLP and JSON forms are exactly those of Response.
     */
    public SetLogLevelResponse() {
        super(MessageType.MSG_TYPE_ADMIN_RESP_UPDATE_LOG_LEVEL);
    }
}
