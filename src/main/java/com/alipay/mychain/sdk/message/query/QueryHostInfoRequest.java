/*
 * Asks a node for host information; it carries no fields and defers validity to the base request.
 */
package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryHostInfoRequest extends Request {
    public QueryHostInfoRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_HOST_INFO);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
