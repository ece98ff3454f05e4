/*
 * Reply to the black-list update; it adds no fields and carries only its message type.
 */
package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

public class UpdateBlackListResponse extends Response {
    public UpdateBlackListResponse() {
        super(MessageType.MSG_TYPE_ADMIN_RESP_UPDATE_BLACK_LIST);
    }
}
