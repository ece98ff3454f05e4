package com.alipay.mychain.sdk.message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Base of every response. It adds the error code and the group (sub-chain) id of the request it
 * answers: the base RLP is [message base, error code number, 20 group id bytes] and JSON adds
 * "error_code" and "group_id" (hex). MessageFactory sets the field errorCode by reflection, so its
 * name must stay. A response starts out as SUCCESS with no group id (20 zero bytes).
 */
public class Response extends Message {

    /**
     * Result of the request.
     */
    protected ErrorCode errorCode = ErrorCode.SUCCESS;

    /**
     * Group id of the answered request.
     */
    protected Fixed20ByteArray groupId = Fixed20ByteArray.defaultValue();

    public Response(MessageType messageType) {
        super(messageType);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Tells whether the request succeeded.
     *
     * @return true when the error code is SUCCESS
     */
    public boolean isSuccess() {
        // Every code other than SUCCESS counts as failure, OTHERS included.
        return errorCode == ErrorCode.SUCCESS;
    }

    /**
     * Gets the group id of the answered request.
     *
     * @return the group id, 20 zero bytes when none was set
     */
    public Fixed20ByteArray getGroupId() {
        return groupId;
    }

    /**
     * This stores the value as given. Unlike Request.setGroupId, it applies no null fallback.
     */
    public void setGroupId(Fixed20ByteArray groupId) {
        this.groupId = groupId;
    }

    @Override
    public byte[] toRlp() {
        // The order [base, error code, group id] must match the indexes fromRlp reads. groupId
        // must be non-null here, because it is read directly and not through a fallback.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeInt(errorCode.getErrorCode()),
            Rlp.encodeElement(groupId.getData()));
    }

    /**
     * A number this SDK does not know decodes as OTHERS.
     */
    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // The element holds the integer written by Rlp.encodeInt in toRlp.
        errorCode = ErrorCode.valueOf(ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData()));
        // This reuses Request's rule, so an empty element gives 20 zero bytes.
        groupId = Request.toGroupId(rlpList.get(2).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("error_code", errorCode.getErrorCode());
        jsonObject.put("group_id", ByteUtils.toHexString(groupId.getData()));
    }

    /**
     * A missing "error_code" reads as SUCCESS (0).
     */
    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        errorCode = ErrorCode.valueOf(jsonObject.getIntValue("error_code"));
        groupId = Request.toGroupId(ByteUtils.hexStringToBytes(jsonObject.getString("group_id")));
    }
}
