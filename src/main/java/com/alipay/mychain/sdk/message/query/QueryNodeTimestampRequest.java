/*
 * Asks a node for its current timestamp; it holds no fields and keeps the base request's validity
 * rules.
 */
package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryNodeTimestampRequest extends Request {
    public QueryNodeTimestampRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_TS);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
