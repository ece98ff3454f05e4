/*
 * Asks a node for its latest block; it carries no fields and leaves validity to the base request.
 */
package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryLastBlockRequest extends Request {
    public QueryLastBlockRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_LAST_BLOCK);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
