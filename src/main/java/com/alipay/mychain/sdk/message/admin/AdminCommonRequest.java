package com.alipay.mychain.sdk.message.admin;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Signed admin task: a task type code, the task's RLP payload and a signature over both. The RLP
 * order is [base request, taskType, data, signature]; the signature covers the hash of the list
 * [taskType, data] only, not the base request fields.
 */
public class AdminCommonRequest extends Request {

    /**
     * Code of the admin task (AdminTaskType.getValue()).
     */
    protected int taskType;

    /**
     * RLP payload of the task.
     */
    protected byte[] data = new byte[0];

    /**
     * The signature stays empty until sign succeeds, and isValid rejects an empty signature.
     */
    private byte[] signature = new byte[0];

    public AdminCommonRequest() {
        super(MessageType.MSG_TYPE_ADMIN_REQ_COMMON);
    }

    public AdminCommonRequest(int taskType, byte[] data) {
        super(MessageType.MSG_TYPE_ADMIN_REQ_COMMON);
        this.taskType = taskType;
        // The array is kept by reference. Because hash() re-reads it, changing it after sign
        // leaves a signature that no longer matches.
        this.data = data;
    }

    public int getTaskType() {
        return taskType;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getSignature() {
        return signature;
    }

    /**
     * Signs the task type and payload. Returns false if hashing or signing throws, leaving any
     * earlier signature as it was.
     *
     * @param signer the admin key's signer
     * @return whether a signature was made
     */
    public boolean sign(SignerBase signer) {
        try {
            // The hash is recomputed from the current taskType and data. Group id and other base
            // fields are outside it, so they may change after signing.
            this.signature = signer.sign(hash().getValue());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Hash of the signed content, RLP [taskType, data].
     *
     * @return the hash the signature is made over
     */
    public Hash hash() {
        // The order is taskType as an integer, then data as an element. Changing the order or the
        // encoding changes the hash the signature is made over.
        byte[] bytes = Rlp.encodeList(Rlp.encodeInt(taskType), Rlp.encodeElement(data));
        return new Hash(HashFactory.getHash().hash(bytes));
    }

    /**
     * Needs a payload and a signature.
     */
    @Override
    public boolean isValid() {
        // The payload only needs to be non-null, so an empty array passes.
        return super.isValid() && data != null && ArrayUtils.isNotEmpty(signature);
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), Rlp.encodeInt(taskType), Rlp.encodeElement(data),
                Rlp.encodeElement(signature));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        super.fromRlp((RlpList) rlpList.get(0));
        // Indexes 1 to 3 follow the order in toRlp: task type, payload, signature.
        this.taskType = ByteUtils.byteArrayToInt(rlpList.get(1).getRlpData());
        this.data = rlpList.get(2).getRlpData();
        this.signature = rlpList.get(3).getRlpData();
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        jsonObject.put("task_type", taskType);
        jsonObject.put("data", ByteUtils.toHexString(data));
        jsonObject.put("signature", ByteUtils.toHexString(signature));
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.taskType = jsonObject.getIntValue("task_type");
        this.data = ByteUtils.hexStringToBytes(jsonObject.getString("data"));
        this.signature = ByteUtils.hexStringToBytes(jsonObject.getString("signature"));
    }
}
