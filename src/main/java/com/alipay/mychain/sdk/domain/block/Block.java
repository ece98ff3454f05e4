/*
 * Holds a block as a header paired with a body, and converts it to and from RLP and JSON by
 * handing each half to BlockHeader and BlockBody. Both encodings put the header first and the body
 * second. The RLP form is a two-item list, and the JSON form uses the keys header and body.
 */
package com.alipay.mychain.sdk.domain.block;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;

/**
 * 区块结构
 * 
 */
public class Block extends MychainObject {

    private BlockHeader blockHeader;

    private BlockBody   blockBody;

    /**
     * 构造函数
     */
    public Block(BlockHeader blockHeader, BlockBody blockBody) {
        this.blockHeader = blockHeader;
        this.blockBody = blockBody;
    }

    public Block() {
    }

    /**
     * Getter method
     *
     * @return the blockHeader
     */
    public BlockHeader getBlockHeader() {
        return blockHeader;
    }

    /**
     * Setter method
     *
     * @param blockHeader the blockHeader to set
     * 
     */
    public void setBlockHeader(BlockHeader blockHeader) {
        this.blockHeader = blockHeader;
    }

    /**
     * 获取交易
     * 
     * @param txHash 交易哈希
     * 
     */
    public Transaction getTransaction(Hash txHash) {
        // Returns null when no body is set. Otherwise BlockBody does a linear scan, which also
        // gives null when no transaction hash matches.
        return null == blockBody ? null : blockBody.getTransactionByHash(txHash);
    }

    /**
     * Getter method
     *
     * @return the blockBody
     */
    public BlockBody getBlockBody() {
        return blockBody;
    }

    /**
     * Setter method
     *
     * @param blockBody the blockBody to set
     * 
     */
    public void setBlockBody(BlockBody blockBody) {
        this.blockBody = blockBody;
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toRlp()
     */
    @Override
    public byte[] toRlp() {
        // Both parts must be set, since each is dereferenced. The header's encoded list becomes
        // item 0 and the body's becomes item 1, which are the positions fromRlp reads back.
        return Rlp.encodeList(this.blockHeader.toRlp(), this.blockBody.toRlp());
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromRlp(com.alipay.mychain.sdk.rlp.RlpList)
     */
    @Override
    public void fromRlp(RlpList rlpList) {

        // block header
        this.blockHeader = new BlockHeader();
        // Replaces any existing header with a new one. Item 0 must be a nested list or the cast
        // throws ClassCastException, and any items after index 1 are ignored.
        this.blockHeader.fromRlp((RlpList) (rlpList.get(0)));

        // block body
        this.blockBody = new BlockBody();
        this.blockBody.fromRlp((RlpList) (rlpList.get(1)));
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void toJson(JSONObject jObject) {

        JSONObject jObjectBlockHeader = new JSONObject();
        // Header and body are each written into their own nested object, so fields with the same
        // name in both cannot overwrite each other in the outer object.
        blockHeader.toJson(jObjectBlockHeader);
        jObject.put("header", jObjectBlockHeader);

        JSONObject jObjectBlockBody = new JSONObject();
        blockBody.toJson(jObjectBlockBody);
        jObject.put("body", jObjectBlockBody);

    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void fromJson(JSONObject jObject) {

        this.blockHeader = new BlockHeader();
        // The header key must be present. fastjson's getJSONObject gives null for a missing key,
        // and BlockHeader.fromJson dereferences its argument at once. The body key has the same
        // requirement.
        this.blockHeader.fromJson(jObject.getJSONObject("header"));

        this.blockBody = new BlockBody();
        this.blockBody.fromJson(jObject.getJSONObject("body"));

    }

}
