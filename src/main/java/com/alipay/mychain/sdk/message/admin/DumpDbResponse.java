package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;

/**
 * Answer to a dump-database request; the error code tells whether the dump was made.
 */
public class DumpDbResponse extends Response {

    /**
     * Adds no fields, so its RLP and JSON forms are exactly those of Response.
     */
    public DumpDbResponse() {
        super(MessageType.MSG_TYPE_ADMIN_RESP_DUMP_DB);
    }
}
