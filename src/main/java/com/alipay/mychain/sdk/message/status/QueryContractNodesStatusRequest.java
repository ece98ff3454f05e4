/*
 * Requests the list of contract nodes. It adds no fields, so its wire form and validity checks
 * come from Request.
 */
package com.alipay.mychain.sdk.message.status;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryContractNodesStatusRequest extends Request {

    public QueryContractNodesStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONTRACT_NODES);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
