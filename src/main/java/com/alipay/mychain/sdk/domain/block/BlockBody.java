/*
 * Holds a block's transactions, their receipts and a consensus proof, and serialises them to and
 * from RLP and JSON. RLP uses a fixed three-item order: transaction list, receipt list, proof.
 * fromRlp reads these back by a running index, so the writer and reader must change together. Each
 * transaction and receipt encodes itself, and this class only wraps the results in lists.
 * getTransactionByHash, which Block.getTransaction calls, scans the transactions in list order.
 */
package com.alipay.mychain.sdk.domain.block;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 区块体
 * 
 */
public class BlockBody extends MychainObject {

    private List<Transaction>        transactionList;

    private List<TransactionReceipt> receiptList;

    /**
     * Carried as a single RLP element and as a hex string in JSON; this class never looks inside
     * the bytes.
     */
    private byte[]                   consensusProof;

    /**
     * 构造函数
     */
    public BlockBody(List<Transaction> transactionList, List<TransactionReceipt> receiptList,
                     byte[] consensusProof) {
        this.transactionList = transactionList;
        this.receiptList = receiptList;
        this.consensusProof = consensusProof;
    }

    public BlockBody() {
    }

    /**
     * Getter method
     *
     * @return the transactionList
     */
    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    /**
     * Setter method
     *
     * @param transactionList the transactionList to set
     * 
     */
    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * Getter method
     *
     * @return the receiptList
     */
    public List<TransactionReceipt> getReceiptList() {
        return receiptList;
    }

    /**
     * Setter method
     *
     * @param receiptList the receiptList to set
     * 
     */
    public void setReceiptList(List<TransactionReceipt> receiptList) {
        this.receiptList = receiptList;
    }

    /**
     * Getter method
     *
     * @return the consensusProof
     */
    public byte[] getConsensusProof() {
        return consensusProof;
    }

    /**
     * Setter method
     *
     * @param consensusProof the consensusProof to set
     * 
     */
    public void setConsensusProof(byte[] consensusProof) {
        this.consensusProof = consensusProof;
    }

    /**
     * 根据交易哈希获取交易
     * 
     * @param txHash 交易哈希
     * 
     */
    public Transaction getTransactionByHash(Hash txHash) {
        // A null list is treated as having no transactions, so the lookup returns null instead of
        // throwing.
        if (null != transactionList) {
            for (Transaction transaction : transactionList) {
                // Compares with Hash.equals and returns the first match, so with duplicate hashes
                // the earlier entry wins. Every transaction scanned must have a non-null hash.
                if (transaction.getHash().equals(txHash)) {
                    return transaction;
                }
            }
        }
        return null;
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toRlp()
     */
    @Override
    public byte[] toRlp() {
        List<byte[]> transactionBytesList = new ArrayList<>();
        // Both lists must be non-null here, unlike in toJson. Empty lists encode as empty RLP
        // lists.
        for (Transaction tx : transactionList) {
            transactionBytesList.add(tx.toRlp());
        }

        List<byte[]> receiptBytesList = new ArrayList<>();
        for (TransactionReceipt txReceipt : receiptList) {
            receiptBytesList.add(txReceipt.toRlp());
        }

        // Each transaction and receipt is already an encoded list, so the outer encodeList nests
        // them. The result has three items, and fromRlp depends on their order.
        return Rlp.encodeList(Rlp.encodeList(transactionBytesList),
            Rlp.encodeList(receiptBytesList), Rlp.encodeElement(consensusProof));
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromRlp(com.alipay.mychain.sdk.rlp.RlpList)
     */
    @Override
    public void fromRlp(RlpList rlpList) {
        // tx list
        int itemIdx = 0;
        this.transactionList = new ArrayList<Transaction>();
        // itemIdx advances after each read, so positions 0, 1 and 2 are taken in the order they
        // were written. Each nested item must itself be a list or the cast fails.
        RlpList transactionBytesRlpList = (RlpList) (rlpList.get(itemIdx++));
        for (RlpElement txe : transactionBytesRlpList) {
            Transaction tx = new Transaction();
            tx.fromRlp((RlpList) txe);
            this.transactionList.add(tx);
        }

        this.receiptList = new ArrayList<TransactionReceipt>();
        RlpList receiptListRlpList = (RlpList) (rlpList.get(itemIdx++));
        for (RlpElement txReceipt : receiptListRlpList) {
            TransactionReceipt receipt = new TransactionReceipt();
            receipt.fromRlp((RlpList) txReceipt);
            this.receiptList.add(receipt);
        }

        // consensus proof
        this.consensusProof = rlpList.get(itemIdx++).getRlpData();
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void toJson(JSONObject jObject) {

        JSONArray jArray1 = new JSONArray();
        // A null list becomes an empty JSON array, so the output always contains both list keys.
        if (transactionList != null) {
            for (Transaction tx : transactionList) {
                JSONObject txJSONObject = new JSONObject();
                tx.toJson(txJSONObject);
                jArray1.add(txJSONObject);
            }
        }

        JSONArray jArray2 = new JSONArray();
        if (receiptList != null) {
            for (TransactionReceipt txReceipt : receiptList) {
                JSONObject txReceiptJObject = new JSONObject();
                txReceipt.toJson(txReceiptJObject);
                jArray2.add(txReceiptJObject);
            }
        }

        jObject.put("transaction_list", jArray1);
        jObject.put("receipt_list", jArray2);
        // The proof is written as hex text; fromJson decodes it with hexStringToBytes.
        jObject.put("consensus_proof", ByteUtils.toHexString(consensusProof));
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void fromJson(JSONObject jObject) {
        this.transactionList = new ArrayList<Transaction>();
        // A missing key leaves an empty list rather than null, so after fromJson neither list
        // getter returns null.
        JSONArray jarray1 = jObject.getJSONArray("transaction_list");
        if (jarray1 != null) {
            for (Object txObject : jarray1) {
                Transaction tx = new Transaction();
                // Each array entry must be a JSON object, or the cast throws ClassCastException.
                tx.fromJson((JSONObject) txObject);
                this.transactionList.add(tx);
            }
        }

        this.receiptList = new ArrayList<TransactionReceipt>();
        JSONArray jarray2 = jObject.getJSONArray("receipt_list");
        if (jarray2 != null) {
            for (Object txReceiptObject : jarray2) {
                TransactionReceipt receipt = new TransactionReceipt();
                receipt.fromJson((JSONObject) txReceiptObject);
                this.receiptList.add(receipt);
            }
        }

        this.consensusProof = ByteUtils.hexStringToBytes(jObject
            .getString("consensus_proof"));
    }

}
