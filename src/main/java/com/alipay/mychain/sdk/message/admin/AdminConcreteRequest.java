package com.alipay.mychain.sdk.message.admin;

import com.alipay.mychain.sdk.domain.admin.AdminTaskType;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

/**
 * Admin common request built from a task type and its payload object. The payload travels as the
 * object's RLP; sign the request after building it.
 */
public class AdminConcreteRequest extends AdminCommonRequest {

    public AdminConcreteRequest(AdminTaskType taskType, AdminObject adminObject) {
        // The payload is encoded once, here. Later changes to adminObject do not reach the
        // request.
        super(taskType.getValue(), adminObject.toRlp());
    }

    public AdminConcreteRequest(AdminTaskType taskType, AdminObject adminObject,
                                BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        this(taskType, adminObject);
        // The group id is not part of the signed hash, so it may be set before or after sign. A
        // null myChainId leaves the default.
        setGroupId(myChainId);
    }
}
