/*
 * Holds a block header's hashes, counters and log bloom, and converts it to and from RLP and JSON.
 * The static calcHash recomputes the header hash: it RLP-encodes every field except the stored
 * hash, hashes that list with the algorithm HashFactory supplies, and returns hex. toRlp and
 * fromRlp share a ten-item order that begins with the stored hash, read back by a running index.
 * JSON stores the hashes and the bloom as hex, and the counters as plain JSON values.
 */
package com.alipay.mychain.sdk.domain.block;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.IHash;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;

/**
 * 区块头
 * 
 */
public class BlockHeader extends MychainObject {

    /**
     * The five Hash fields start as new Hash instances instead of null, so a fresh header can have
     * its hash values read before any setter or parser runs.
     */
    private Hash       hash          = new Hash();

    private Hash       parentHash    = new Hash();

    private Hash       transactionRoot = new Hash();

    private Hash       receiptRoot   = new Hash();

    private Hash       stateRoot     = new Hash();

    /**
     * Boxed, unlike timestamp, so it stays null until it is set or parsed. fromJson can also leave
     * it null when the version key is missing.
     */
    private Long       version;

    private BigInteger number;

    private BigInteger gasUsed;

    private long       timestamp;

    private byte[]     logBloom;

    /**
     * 计算区块头哈希
     */
    public static String calcHash(BlockHeader blockHeader) {
        // Leaves out the stored hash, because the result must not depend on the value it is meant
        // to reproduce. Any field added to toRlp must also be added here in the same position, or
        // the computed hash will stop covering it.
        byte[] rlpVersion = Rlp.encodeLong(blockHeader.getVersion());
        byte[] rlpNumber = Rlp.encodeBigInteger(blockHeader.getNumber());
        byte[] rlpParentHash = Rlp.encodeElement(blockHeader.getParentHash().getValue());
        byte[] rlpTransactionRoot = Rlp.encodeElement(blockHeader.getTransactionRoot().getValue());
        byte[] rlpReceiptRoot = Rlp.encodeElement(blockHeader.getReceiptRoot().getValue());
        byte[] rlpStateRoot = Rlp.encodeElement(blockHeader.getStateRoot().getValue());
        byte[] rlpGasUsed = Rlp.encodeBigInteger(blockHeader.getGasUsed());
        byte[] rlpTimestamp = Rlp.encodeLong(blockHeader.getTimestamp());
        byte[] rlpLogBloom = Rlp.encodeElement(blockHeader.getLogBloom());

        // Nine encoded items are wrapped as one RLP list. Their order (version, number, parent
        // hash, transaction root, receipt root, state root, gas used, timestamp, log bloom) is
        // part of the hashed bytes, so reordering changes every result.
        byte[] concat = Rlp.encodeList(rlpVersion, rlpNumber, rlpParentHash, rlpTransactionRoot,
                rlpReceiptRoot, rlpStateRoot, rlpGasUsed, rlpTimestamp, rlpLogBloom);

        // The algorithm comes from HashFactory and is not fixed here, so the result depends on
        // what that factory returns.
        IHash hash = HashFactory.getHash();
        // Returns hex text, not a Hash. To compare it, use ByteUtils.toHexString of
        // getHash().getValue().
        return ByteUtils.toHexString(hash.hash(concat));
    }

    /**
     * Getter method
     *
     * @return the hash
     */
    public Hash getHash() {
        return hash;
    }

    /**
     * Setter method
     *
     * @param hash the hash to set
     * 
     */
    public void setHash(Hash hash) {
        this.hash = hash;
    }

    /**
     * Getter method
     *
     * @return the parentHash
     */
    public Hash getParentHash() {
        return parentHash;
    }

    /**
     * Setter method
     *
     * @param parentHash the parentHash to set
     * 
     */
    public void setParentHash(Hash parentHash) {
        this.parentHash = parentHash;
    }

    /**
     * Getter method
     *
     * @return the transactionRoot
     */
    public Hash getTransactionRoot() {
        return transactionRoot;
    }

    /**
     * Setter method
     *
     * @param transactionRoot the transactionRoot to set
     * 
     */
    public void setTransactionRoot(Hash transactionRoot) {
        this.transactionRoot = transactionRoot;
    }

    /**
     * Getter method
     *
     * @return the receiptRoot
     */
    public Hash getReceiptRoot() {
        return receiptRoot;
    }

    /**
     * Setter method
     *
     * @param receiptRoot the receiptRoot to set
     * 
     */
    public void setReceiptRoot(Hash receiptRoot) {
        this.receiptRoot = receiptRoot;
    }

    /**
     * Getter method
     *
     * @return the stateRoot
     */
    public Hash getStateRoot() {
        return stateRoot;
    }

    /**
     * Setter method
     *
     * @param stateRoot the stateRoot to set
     * 
     */
    public void setStateRoot(Hash stateRoot) {
        this.stateRoot = stateRoot;
    }

    /**
     * Getter method
     *
     * @return the version
     */
    public Long getVersion() {
        return version;
    }

    /**
     * Setter method
     *
     * @param version the version to set
     * 
     */
    public void setVersion(Long version) {
        this.version = version;
    }

    /**
     * Getter method
     *
     * @return the number
     */
    public BigInteger getNumber() {
        return number;
    }

    /**
     * Setter method
     *
     * @param number the number to set
     * 
     */
    public void setNumber(BigInteger number) {
        this.number = number;
    }

    /**
     * Getter method
     *
     * @return the gasUsed
     */
    public BigInteger getGasUsed() {
        return gasUsed;
    }

    /**
     * Setter method
     *
     * @param gasUsed the gasUsed to set
     * 
     */
    public void setGasUsed(BigInteger gasUsed) {
        this.gasUsed = gasUsed;
    }

    /**
     * Getter method
     *
     * @return the timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Setter method
     *
     * @param timestamp the timestamp to set
     * 
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Getter method
     *
     * @return the logBloom
     */
    public byte[] getLogBloom() {
        return logBloom;
    }

    /**
     * Setter method
     *
     * @param logBloom the logBloom to set
     * 
     */
    public void setLogBloom(byte[] logBloom) {
        this.logBloom = logBloom;
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toRlp()
     */
    @Override
    public byte[] toRlp() {

        // The stored hash is item 0, so a serialised header carries ten items, one more than
        // calcHash hashes.
        byte[] rlpHash = Rlp.encodeElement(this.hash.getValue());
        byte[] rlpVersion = Rlp.encodeLong(this.version);
        byte[] rlpNumber = Rlp.encodeBigInteger(this.number);
        byte[] rlpParentHash = Rlp.encodeElement(this.parentHash.getValue());
        byte[] rlpTransactionRoot = Rlp.encodeElement(this.transactionRoot.getValue());
        byte[] rlpReceiptRoot = Rlp.encodeElement(this.receiptRoot.getValue());
        byte[] rlpStateRoot = Rlp.encodeElement(this.stateRoot.getValue());
        byte[] rlpGasUsed = Rlp.encodeBigInteger(this.gasUsed);
        byte[] rlpTimestamp = Rlp.encodeLong(this.timestamp);
        byte[] rlpLogBloom = Rlp.encodeElement(this.logBloom);

        return Rlp.encodeList(rlpHash, rlpVersion, rlpNumber, rlpParentHash, rlpTransactionRoot,
            rlpReceiptRoot, rlpStateRoot, rlpGasUsed, rlpTimestamp, rlpLogBloom);
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromRlp(com.alipay.mychain.sdk.rlp.RlpList)
     */
    @Override
    public void fromRlp(RlpList rlpList) {
        int itemIdx = 0;
        // Each read advances itemIdx, so the order must match toRlp exactly: hash, version,
        // number, parent hash, the three roots, gas used, timestamp, log bloom.
        this.hash = new Hash(rlpList.get(itemIdx++).getRlpData());
        // Version and timestamp are decoded as longs, and number and gasUsed as BigIntegers,
        // matching the encodeLong and encodeBigInteger calls in toRlp.
        this.version = ByteUtils.byteArrayToLong(rlpList.get(itemIdx++).getRlpData());
        this.number = ByteUtils.byteArrayToBigInteger(rlpList.get(itemIdx++).getRlpData());
        this.parentHash = new Hash(rlpList.get(itemIdx++).getRlpData());
        this.transactionRoot = new Hash(rlpList.get(itemIdx++).getRlpData());
        this.receiptRoot = new Hash(rlpList.get(itemIdx++).getRlpData());
        this.stateRoot = new Hash(rlpList.get(itemIdx++).getRlpData());
        this.gasUsed = ByteUtils.byteArrayToBigInteger(rlpList.get(itemIdx++).getRlpData());
        this.timestamp = ByteUtils.byteArrayToLong(rlpList.get(itemIdx++).getRlpData());
        // The bloom keeps the raw element bytes, the inverse of encodeElement in toRlp.
        this.logBloom = rlpList.get(itemIdx++).getRlpData();
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#toJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void toJson(JSONObject jObject) {

        // The hash fields and the bloom are written as hex strings. Version, number, gas used and
        // timestamp go in as JSON numbers.
        jObject.put("hash", ByteUtils.toHexString(this.hash.getValue()));
        jObject.put("version", this.version);
        jObject.put("number", this.number);
        jObject.put("parent_hash",
            ByteUtils.toHexString(this.parentHash.getValue()));

        jObject.put("transaction_root",
            ByteUtils.toHexString(this.transactionRoot.getValue()));
        jObject.put("receipt_root",
            ByteUtils.toHexString(this.receiptRoot.getValue()));
        jObject.put("state_root",
            ByteUtils.toHexString(this.stateRoot.getValue()));

        jObject.put("gas_used", this.gasUsed);
        jObject.put("timestamp", this.timestamp);
        jObject.put("log_bloom", ByteUtils.toHexString(this.logBloom));
    }

    /** 
     * @see com.alipay.mychain.sdk.domain.MychainObject#fromJson(com.alibaba.fastjson.JSONObject)
     */
    @Override
    public void fromJson(JSONObject jObject) {
        // Each hash is rebuilt from hex text through Hash's String constructor, the inverse of the
        // hex output in toJson.
        this.hash = new Hash(jObject.getString("hash"));
        this.version = jObject.getLong("version");
        this.number = jObject.getBigInteger("number");
        this.parentHash = new Hash(jObject.getString("parent_hash"));

        this.transactionRoot = new Hash(jObject.getString("transaction_root"));
        this.receiptRoot = new Hash(jObject.getString("receipt_root"));
        this.stateRoot = new Hash(jObject.getString("state_root"));

        this.gasUsed = jObject.getBigInteger("gas_used");
        // The timestamp key must be present, because getLong returns a Long that is unboxed into
        // the primitive field.
        this.timestamp = jObject.getLong("timestamp");

        // The bloom is decoded from hex back to bytes, mirroring toJson.
        this.logBloom = ByteUtils.hexStringToBytes(jObject.getString("log_bloom"));
    }

}
