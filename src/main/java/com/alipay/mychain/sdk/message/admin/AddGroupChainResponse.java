package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

/**
 * Answer to an add-group-chain request; the error code tells whether the node joined.
 */
public class AddGroupChainResponse extends Response {

    public AddGroupChainResponse() {
        // This adds no fields. Its RLP and JSON forms are exactly those of Response.
        super(MessageType.MSG_TYPE_ADMIN_RESP_ADD_GROUP_CHAIN);
    }
}
