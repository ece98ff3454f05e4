/*
 * Base class for transaction request messages. It wraps one Transaction and runs in either normal
 * or local mode. setLocal flags the request, records a block number and switches the message type
 * to MSG_TYPE_TX_REQ_LOCAL. That changes the RLP layout from [base, transaction] to [base,
 * blockNumber, transaction] and adds "block_number" to JSON. The decoders pick the layout from the
 * message type that the base part has just decoded. complete() copies the group id into the
 * transaction and computes its hash, so the transaction fields should be set before it is called.
 */
package com.alipay.mychain.sdk.message.transaction;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.common.Contants;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.List;

/**
 * 调用请求消息的父类 说明: 所有调用请求消息的父类
 */

public abstract class AbstractTransactionRequest extends Request {

    /**
     * Created eagerly so setters and decoders can write straight into it without a null check.
     */
    private Transaction  transaction       = new Transaction();
    /**
     * Set only through setLocal or decoding of a local request; toRlp encodes it only in local
     * mode.
     */
    private BigInteger   blockNumber;
    /**
     * Only ever turned on, by setLocalTransaction; nothing shown turns it back off.
     */
    private Boolean      isLocalTransaction = false;

    public AbstractTransactionRequest(MessageType messageType) {
        super(messageType);
    }

    public Transaction getTransaction() {
        return this.transaction;
    }

    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
    }

    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    public BigInteger getLocalBlockNumber() {
        return blockNumber;
    }

    public Boolean getLocalTransaction() {
        return isLocalTransaction;
    }

    public void setLocalTransaction() {
        this.isLocalTransaction = true;
    }

    @Override
    public boolean isValid() {
        return super.isValid();
    }

    /**
     * The group id is copied first so it is already in the transaction when calcHash runs.
     */
    public void complete() {
        this.transaction.setGroupId(this.groupId);
        this.transaction.calcHash();
    }

    /**
     * With force true, both values are overwritten. Otherwise each is filled only while it still
     * holds its default.
     */
    public void setTxTimeNonce(long ts, BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger nonce,
                               boolean force) {
        // force is true, overwrite the time/nonce
        if (force) {
            this.transaction.setTimestamp(ts);
            this.transaction.setNonce(nonce);
            return;
        }

        // force is false, only set the default value(before been setup)
        if (this.transaction.getTimestamp() == 0) {
            this.transaction.setTimestamp(ts);
        }
        // The nonce is filled only while it is still the ZERO constant.
        if (this.transaction.getNonce() == BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.ZERO) {
            this.transaction.setNonce(nonce);
        }
    }

    /**
     * Sets the hash algorithm of the transaction's hash (SM3 for SM2 signers). Call it before
     * complete(), which computes the hash.
     */
    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.transaction.setHashTypeEnum(hashTypeEnum);
    }

    public void setTxPeriod(long period) {
        this.transaction.setPeriod(period);
    }

    public void setTxGas(BigInteger gas) {
        this.transaction.setGas(gas);
    }

    public void setTxExtensions(List<Extension> extensions) {
        this.transaction.setExtensions(extensions);
    }

    public void setLocal() {
        setLocal(Contants.LATEST_BLOCK_NUMBER);
    }

    public boolean isLocal() {
        return isLocalTransaction;
    }

    /**
     * The message type switch is the step the decoders check, so a request encoded after this call
     * decodes back as local.
     */
    public void setLocal(BigInteger blockNumber) {
        setLocalTransaction();
        this.setBlockNumber(blockNumber);
        this.setMessageType(MessageType.MSG_TYPE_TX_REQ_LOCAL);
    }

    @Override
    public byte[] toRlp() {
        byte[] transactionData = this.transaction.toRlp();
        // Local mode inserts the block number between the base fields and the transaction, which
        // shifts the transaction to index 2.
        if (isLocal()) {
            byte[] blockNum = Rlp.encodeBigInteger(blockNumber);
            return Rlp.encodeList(super.toRlp(), blockNum, transactionData);
        } else {
            return Rlp.encodeList(super.toRlp(), transactionData);
        }
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // The message type read by super.fromRlp selects the layout, and setLocal restores the
        // flag that toRlp and toJson rely on.
        if (getMessageType() == MessageType.MSG_TYPE_TX_REQ_LOCAL) {
            blockNumber = ByteUtils.byteArrayToBigInteger(list.get(1).getRlpData());
            setLocal(blockNumber);
            this.transaction.fromRlp((RlpList) list.get(2));
        } else {
            this.transaction.fromRlp((RlpList) list.get(1));
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject object = new JSONObject();
        this.transaction.toJson(object);
        jsonObject.put("transaction", object);
        if (isLocal()) {
            jsonObject.put("block_number", this.blockNumber);
        }
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        this.transaction.fromJson(jsonObject.getJSONObject("transaction"));
        // As in fromRlp, the decoded message type, not the flag, decides whether "block_number" is
        // read.
        if (getMessageType() == MessageType.MSG_TYPE_TX_REQ_LOCAL) {
            this.blockNumber = jsonObject.getBigInteger("block_number");
            setLocal(blockNumber);
        }
    }

    @Override
    public void setGroupId(BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
        // Sets the id on both the transaction and the request so they agree; complete() later
        // copies the request's groupId again.
        this.transaction.setGroupId(groupId);
        super.setGroupId(groupId);
    }

    // 检查交易中是否包含某个内容的哈希值, true: 有, false: 没有
    public boolean checkAnchorData(int anchor_type) {
        if (transaction.getExtensions().size() == 0) {
            return false;
        }
        for (Extension ex : transaction.getExtensions()) {
            if (ex.getKey() == anchor_type) {
                if ((ex.getValue() != null) && (ex.getValue().length > 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends a key-2 extension to the list getExtensions returns and does not replace earlier
     * key-2 entries. With non-empty data, checkAnchorData(2) then returns true.
     */
    public void setAnchorData(byte[] data) {
        Extension extension = new Extension();
        extension.setKey(2);
        extension.setValue(data);

        List<Extension> extensions = transaction.getExtensions();
        extensions.add(extension);
    }
}
