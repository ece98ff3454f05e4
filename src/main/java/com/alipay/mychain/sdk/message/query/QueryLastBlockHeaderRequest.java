/*
 * Asks a node for the header of its latest block; it has no fields of its own and leaves validity
 * to the base request.
 */
package com.alipay.mychain.sdk.message.query;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryLastBlockHeaderRequest extends Request {
    public QueryLastBlockHeaderRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_LAST_BLOCK_HEADER);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
