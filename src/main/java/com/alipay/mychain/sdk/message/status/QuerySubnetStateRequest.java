package com.alipay.mychain.sdk.message.status;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

/**
 * Asks for the state of a subnet. The subnet is the one the request's group (chain) id names, so
 * the request carries only the base request fields.
 */
public class QuerySubnetStateRequest extends Request {

    /**
     * There is no toRlp or fromRlp override, so the encoding is the base request's alone.
     */
    public QuerySubnetStateRequest() {
        super(MessageType.MSG_TYPE_QUERY_REQ_SUBNET_STATE);
    }
}
