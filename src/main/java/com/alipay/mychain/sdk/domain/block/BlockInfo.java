/*
 * Describes a block by its number, its transaction hashes and their receipts, without the full
 * transactions, and converts this to and from RLP and JSON. RLP keeps the order block number, hash
 * list, receipt list. JSON uses the keys block_number, hashes and receipts. Each receipt converts
 * itself. Hashes are written as raw bytes in RLP and as hex in JSON.
 */
package com.alipay.mychain.sdk.domain.block;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * 区块信息
 * 
 */
public class BlockInfo extends MychainObject {

    /**
     * All three fields start non-null (empty lists and zero), so a default-constructed instance
     * can be serialised straight away.
     */
    private List<Hash>               txHashs     = new ArrayList<>();

    private List<TransactionReceipt> receiptList = new ArrayList<>();

    private BigInteger               blockNumber = BigInteger.ZERO;

    /**
     * 构造函数
     */
    public BlockInfo() {
    }

    /**
     * 构造函数
     */
    public BlockInfo(List<Hash> txHashs, List<TransactionReceipt> receiptList, BigInteger blockNumber) {
        this.txHashs = txHashs;
        this.receiptList = receiptList;
        this.blockNumber = blockNumber;
    }

    /**
     * Getter method
     *
     * @return the txHashs
     */
    public List<Hash> getTxHashs() {
        return txHashs;
    }

    /**
     * Setter method
     *
     * @param txHashs the txHashs to set
     * 
     */
    public void setTxHashs(List<Hash> txHashs) {
        this.txHashs = txHashs;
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
     * @return the blockNumber
     */
    public BigInteger getBlockNumber() {
        return blockNumber;
    }

    /**
     * Setter method
     *
     * @param blockNumber the blockNumber to set
     * 
     */
    public void setBlockNumber(BigInteger blockNumber) {
        this.blockNumber = blockNumber;
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void toJson(JSONObject jObject) {
        jObject.put("block_number",this.blockNumber);
        JSONArray jTxHashArray = new JSONArray();
        // There is no null check, so both lists must be non-null when serialising;
        // BlockBody.toJson, by contrast, accepts null lists.
        for (Hash hash : txHashs) {
            jTxHashArray.add(ByteUtils.toHexString(hash.getValue()));
        }
        jObject.put("hashes", jTxHashArray);

        JSONArray jTxReceiptArray = new JSONArray();
        for (TransactionReceipt rp : receiptList) {
            JSONObject jReceiptObject = new JSONObject();
            rp.toJson(jReceiptObject);
            jTxReceiptArray.add(jReceiptObject);
        }
        jObject.put("receipts", jTxReceiptArray);
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void fromJson(JSONObject jObject) {
        // fastjson's getBigInteger returns null for a missing key, so an absent block_number
        // leaves the number null.
        this.blockNumber = jObject.getBigInteger("block_number");
        
        // Both lists are replaced with new ones, so parsing discards earlier contents, and a
        // missing array key gives an empty list.
        this.txHashs = new ArrayList<Hash>();
        JSONArray jTxHashArray = jObject.getJSONArray("hashes");
        if (jTxHashArray != null) {
            for (int i = 0; i < jTxHashArray.size(); i++) {
                this.txHashs.add(new Hash(jTxHashArray.getString(i)));
            }
        }

        this.receiptList = new ArrayList<TransactionReceipt>();
        JSONArray jTxReceiptArray = jObject.getJSONArray("receipts");
        if (jTxReceiptArray != null) {
            for (int i = 0; i < jTxReceiptArray.size(); i++) {
                TransactionReceipt rp = new TransactionReceipt();
                rp.fromJson(jTxReceiptArray.getJSONObject(i));
                this.receiptList.add(rp);
            }
        }
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toRlp()
     */
    @Override
    public byte[] toRlp() {
        List<byte[]> txHashsRlpList = new ArrayList<>();
        for (Hash hash : txHashs) {
            // Each hash is encoded as a single element, and the list of them becomes item 1 of the
            // outer list.
            txHashsRlpList.add(Rlp.encodeElement(hash.getValue()));
        }

        List<byte[]> txReceiptRlpList = new ArrayList<>();
        for (TransactionReceipt txReceipt : receiptList) {
            txReceiptRlpList.add(txReceipt.toRlp());
        }

        // The outer order is number, hashes, receipts, and fromRlp reads the same positions.
        return Rlp.encodeList(Rlp.encodeBigInteger(blockNumber), Rlp.encodeList(txHashsRlpList), Rlp.encodeList(txReceiptRlpList));
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromRlp(com.alipay.mychain.sdk.rlp.RlpList)
     */
    @Override
    public void fromRlp(RlpList rlpList) {
        int itemIdx = 0;
        // The number comes from the raw element bytes, matching encodeBigInteger in toRlp.
        this.blockNumber = ByteUtils.byteArrayToBigInteger(rlpList.get(itemIdx++).getRlpData());
        
        RlpList txHashsRlpList = (RlpList) (rlpList.get(itemIdx++));
        // Unlike fromJson, this appends to the current lists without replacing them. Calling it on
        // a filled instance keeps the old entries ahead of the new ones.
        for (RlpElement e : txHashsRlpList) {
            this.txHashs.add(new Hash(e.getRlpData()));
        }

        RlpList txRecepitsRlpList = (RlpList) (rlpList.get(itemIdx++));
        for (RlpElement e : txRecepitsRlpList) {
            TransactionReceipt receipt = new TransactionReceipt();
            // Each receipt item must be a nested RLP list, or the cast throws ClassCastException.
            receipt.fromRlp((RlpList) e);
            this.receiptList.add(receipt);
        }
    }

}
