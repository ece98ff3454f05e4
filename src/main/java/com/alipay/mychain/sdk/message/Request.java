package com.alipay.mychain.sdk.message;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Base of every request. It adds the group (sub-chain) id the request is meant for: the base RLP
 * is [message base, 20 group id bytes] and JSON adds "group_id" as hex. A request whose group id
 * was never set holds Fixed20ByteArray.defaultValue() (20 zero bytes), which stands for "no group
 * id" and is what services replace with the configured global chain id.
 */
public class Request extends Message {

    /**
     * Group id; subclasses may assign it directly, null included.
     */
    protected Fixed20ByteArray groupId = Fixed20ByteArray.defaultValue();

    public Request(MessageType messageType) {
        super(messageType);
    }

    /**
     * Gets the group id.
     *
     * @return the group id, 20 zero bytes when none was set
     */
    public Fixed20ByteArray getGroupId() {
        // Subclasses may set the field to null directly. This getter falls back to 20 zero bytes,
        // so toRlp and toJson never encode a null.
        return groupId == null ? Fixed20ByteArray.defaultValue() : groupId;
    }

    /**
     * Sets the group id; null clears it back to 20 zero bytes.
     *
     * @param groupId the group id
     */
    public void setGroupId(Fixed20ByteArray groupId) {
        // Null is stored as the default, so an unset group id has a single form: 20 zero bytes.
        this.groupId = groupId == null ? Fixed20ByteArray.defaultValue() : groupId;
    }

    /**
     * Tells whether a group id other than 20 zero bytes is set.
     *
     * @return whether the request names a group
     */
    public boolean isSetGroupId() {
        // This reads the field rather than the getter, which is fine because isNonZero already
        // counts null as unset.
        return isNonZero(groupId);
    }

    @Override
    public byte[] toRlp() {
        // The base message list must come first and the group id second, because fromRlp reads
        // them at indexes 0 and 1.
        return Rlp.encodeList(super.toRlp(), Rlp.encodeElement(getGroupId().getData()));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // An empty element decodes to the default instead of being handed to valueOf.
        groupId = toGroupId(rlpList.get(1).getRlpData());
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("group_id", ByteUtils.toHexString(getGroupId().getData()));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        // toGroupId maps both null and zero-length bytes to the default.
        groupId = toGroupId(ByteUtils.hexStringToBytes(jsonObject.getString("group_id")));
    }

    /**
     * Builds a group id from decoded bytes; no bytes give the default (20 zero bytes).
     *
     * @param data the decoded bytes
     * @return the group id
     */
    static Fixed20ByteArray toGroupId(byte[] data) {
        // Null and zero length both count as absent. Any other length goes to valueOf unchanged.
        if (data == null || data.length == 0) {
            return Fixed20ByteArray.defaultValue();
        }
        return Fixed20ByteArray.valueOf(data);
    }

    /**
     * Tells whether the group id holds a non-zero byte.
     *
     * @param id the group id, may be null
     * @return true for a non-null id with a non-zero byte
     */
    static boolean isNonZero(Fixed20ByteArray id) {
        if (id == null) {
            return false;
        }
        // The loop stops at the first non-zero byte. Only an id of all 20 zero bytes counts as
        // unset.
        for (byte b : id.getData()) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }
}
