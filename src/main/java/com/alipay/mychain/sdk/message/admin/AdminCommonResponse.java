package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

/**
 * Answer to an admin task that only reports success or failure through its error code.
 */
public class AdminCommonResponse extends Response {

    public AdminCommonResponse() {
        // This adds no fields. Its RLP and JSON forms are exactly those of Response.
        super(MessageType.MSG_TYPE_ADMIN_RESP_COMMON);
    }
}
