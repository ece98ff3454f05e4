/*
 * Requests the contract configuration status. It has no fields of its own, so its encoding and
 * validity come from Request.
 */
package com.alipay.mychain.sdk.message.status;

import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;

public class QueryContractConfigStatusRequest extends Request {

    public QueryContractConfigStatusRequest() {
        super(MessageType.MSG_TYPE_STATUS_REQ_CONTRACT_CONFIGS);
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }
}
