/*
 * Carries the result of a detect-contract run back from a node: a receipt and the storage read and
 * write sets. Each part is encoded by its own class and nested after the base response. The node
 * side fills it through the setters, while fromRlp and fromJson rebuild both parts as new objects.
 */
package com.alipay.mychain.sdk.message.detect;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.detect.StorageRwSet;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

import java.util.ArrayList;

/**
 * Outcome of a detect-contract run: the receipt the transaction would get and the storage it read
 * and wrote. Its RLP form is [base response, receipt, storage read/write sets].
 */
public class DetectContractResponse extends Response {
    private TransactionReceipt receipt = new TransactionReceipt();

    private StorageRwSet storageRwSet = new StorageRwSet();

    public DetectContractResponse() {
        super(MessageType.MSG_TYPE_DETECT_RESP_DETECT_CONTRACT);
        // Gives a freshly built response empty read and write lists, so the sets hold empty lists
        // rather than whatever StorageRwSet starts with.
        storageRwSet.setrSet(new ArrayList<>());
        storageRwSet.setwSet(new ArrayList<>());
    }

    public TransactionReceipt getReceipt() {
        return receipt;
    }

    public void setReceipt(TransactionReceipt receipt) {
        this.receipt = receipt;
    }

    public StorageRwSet getStorageRwSet() {
        return storageRwSet;
    }

    public void setStorageRwSet(StorageRwSet storageRwSet) {
        this.storageRwSet = storageRwSet;
    }

    @Override
    public byte[] toRlp() {
        return Rlp.encodeList(super.toRlp(), receipt.toRlp(), storageRwSet.toRlp());
    }

    @Override
    public void fromRlp(RlpList list) {
        super.fromRlp((RlpList) list.get(0));
        // New objects are created before decoding, so a receipt or read/write set handed in
        // through the setters is left unchanged. The caller must fetch the decoded ones through
        // the getters.
        receipt = new TransactionReceipt();
        receipt.fromRlp((RlpList) list.get(1));
        storageRwSet = new StorageRwSet();
        storageRwSet.fromRlp((RlpList) list.get(2));
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        super.toJson(jsonObject);
        JSONObject receiptObject = new JSONObject();
        receipt.toJson(receiptObject);
        jsonObject.put("receipt", receiptObject);
        JSONObject rwSetObject = new JSONObject();
        storageRwSet.toJson(rwSetObject);
        jsonObject.put("storage_rw_set", rwSetObject);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        super.fromJson(jsonObject);
        receipt = new TransactionReceipt();
        receipt.fromJson(jsonObject.getJSONObject("receipt"));
        storageRwSet = new StorageRwSet();
        storageRwSet.fromJson(jsonObject.getJSONObject("storage_rw_set"));
    }
}
