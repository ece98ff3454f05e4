/*
 * Reports the state of three block caches, the unverified, verified and verified-parent-not-found
 * queues, each with a limit, a current usage and a maximum block number. Instances come from the
 * static builder or from decoding, since the class has no setters. The RLP form is a flat
 * nine-item list and the JSON form uses snake_case keys. Encoder and decoder must use the same
 * positions and keys, so adding a field means changing all four overrides.
 */
package com.alipay.mychain.sdk.domain.status;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * With no constructor declared, the implicit no-argument constructor is what builder uses, and an
 * empty instance made with it can be filled by fromRlp or fromJson.
 */
public class BlockCacheInfo extends MychainObject {
    /**
     * Fields are grouped by kind: three limits, then three usages, then three maximum block
     * numbers. Each group is in the order unverified, verified, verified-parent-not-found.
     */
    private long unverifiedQueueLimit;
    private long verifiedQueueLimit;
    private long verifiedParentNotFoundQueueLimit;
    private long unverifiedQueueUsage;
    private long verifiedQueueUsage;
    private long verifiedParentNotFoundQueueUsage;
    private long unverifiedMaxBlockNumber;
    private long verifiedMaxBlockNumber;
    private long verifiedParentNotFoundMaxBlockNumber;

    /**
     * Takes all nine values in field order and assigns them to a new instance. Every parameter is
     * a long, so swapping two arguments still compiles, and the argument order must be checked
     * against the field order.
     */
    public static BlockCacheInfo builder(long unverifiedQueueLimit,
                                         long verifiedQueueLimit, long verifiedParentNotFoundQueueLimit, long unverifiedQueueUsage,
                                         long verifiedQueueUsage, long verifiedParentNotFoundQueueUsage, long unverifiedMaxBlockNumber,
                                         long verifiedMaxBlockNumber, long verifiedParentNotFoundMaxBlockNumber) {
        BlockCacheInfo blockCacheInfo = new BlockCacheInfo();
        blockCacheInfo.unverifiedQueueLimit = unverifiedQueueLimit;
        blockCacheInfo.verifiedQueueLimit = verifiedQueueLimit;
        blockCacheInfo.verifiedParentNotFoundQueueLimit = verifiedParentNotFoundQueueLimit;
        blockCacheInfo.unverifiedQueueUsage = unverifiedQueueUsage;
        blockCacheInfo.verifiedQueueUsage = verifiedQueueUsage;
        blockCacheInfo.verifiedParentNotFoundQueueUsage = verifiedParentNotFoundQueueUsage;
        blockCacheInfo.unverifiedMaxBlockNumber = unverifiedMaxBlockNumber;
        blockCacheInfo.verifiedMaxBlockNumber = verifiedMaxBlockNumber;
        blockCacheInfo.verifiedParentNotFoundMaxBlockNumber = verifiedParentNotFoundMaxBlockNumber;
        return blockCacheInfo;
    }

    public long getUnverifiedQueueLimit() {
        return unverifiedQueueLimit;
    }

    public long getVerifiedQueueLimit() {
        return verifiedQueueLimit;
    }

    public long getVerifiedParentNotFoundQueueLimit() {
        return verifiedParentNotFoundQueueLimit;
    }

    public long getUnverifiedQueueUsage() {
        return unverifiedQueueUsage;
    }

    public long getVerifiedQueueUsage() {
	    return verifiedQueueUsage;
    }

    public long getVerifiedParentNotFoundQueueUsage() {
        return verifiedParentNotFoundQueueUsage;
    }

    public long getUnverifiedMaxBlockNumber() {
        return unverifiedMaxBlockNumber;
    }

    public long getVerifiedMaxBlockNumber() {
        return verifiedMaxBlockNumber;
    }

    public long getVerifiedParentNotFoundMaxBlockNumber() {
        return verifiedParentNotFoundMaxBlockNumber;
    }

    /**
     * Each long is encoded separately and listed in field order. Item 0 holds the unverified queue
     * limit and item 8 the verified-parent-not-found maximum block number.
     */
    @Override public byte[] toRlp() {
        byte[] unverifiedQueueLimitBytes = Rlp.encodeLong(this.unverifiedQueueLimit);
        byte[] verifiedQueueLimitBytes = Rlp.encodeLong(this.verifiedQueueLimit);
        byte[] verifiedParentNotFoundQueueLimitBytes = Rlp.encodeLong(this.verifiedParentNotFoundQueueLimit);
        byte[] unverifiedQueueUsageBytes = Rlp.encodeLong(this.unverifiedQueueUsage);
        byte[] verifiedQueueUsageBytes = Rlp.encodeLong(this.verifiedQueueUsage);
        byte[] verifiedParentNotFoundQueueUsageBytes = Rlp.encodeLong(this.verifiedParentNotFoundQueueUsage);
        byte[] unverifiedMaxBlockNumberBytes = Rlp.encodeLong(this.unverifiedMaxBlockNumber);
        byte[] verifiedMaxBlockNumberBytes = Rlp.encodeLong(this.verifiedMaxBlockNumber);
        byte[] verifiedParentNotFoundMaxBlockNumberBytes = Rlp.encodeLong(this.verifiedParentNotFoundMaxBlockNumber);
        return Rlp.encodeList(unverifiedQueueLimitBytes,verifiedQueueLimitBytes,verifiedParentNotFoundQueueLimitBytes,
                unverifiedQueueUsageBytes,verifiedQueueUsageBytes,verifiedParentNotFoundQueueUsageBytes,unverifiedMaxBlockNumberBytes,
                verifiedMaxBlockNumberBytes, verifiedParentNotFoundMaxBlockNumberBytes);
    }

    /**
     * Reads items 0 to 8 by position, mirroring toRlp, so the list must hold at least nine items.
     */
    @Override public void fromRlp(RlpList list) {
        this.unverifiedQueueLimit = ByteUtils.byteArrayToLong(list.get(0).getRlpData());
        this.verifiedQueueLimit = ByteUtils.byteArrayToLong(list.get(1).getRlpData());
        this.verifiedParentNotFoundQueueLimit = ByteUtils.byteArrayToLong(list.get(2).getRlpData());
        this.unverifiedQueueUsage = ByteUtils.byteArrayToLong(list.get(3).getRlpData());
        this.verifiedQueueUsage = ByteUtils.byteArrayToLong(list.get(4).getRlpData());
        this.verifiedParentNotFoundQueueUsage = ByteUtils.byteArrayToLong(list.get(5).getRlpData());
        this.unverifiedMaxBlockNumber = ByteUtils.byteArrayToLong(list.get(6).getRlpData());
        this.verifiedMaxBlockNumber = ByteUtils.byteArrayToLong(list.get(7).getRlpData());
        this.verifiedParentNotFoundMaxBlockNumber = ByteUtils.byteArrayToLong(list.get(8).getRlpData());
    }

    /**
     * The keys mirror the field names in snake_case, and the values are written as plain numbers.
     */
    @Override public void toJson(JSONObject jsonObject) {
        jsonObject.put("unverified_queue_limit", this.unverifiedQueueLimit);
        jsonObject.put("verified_queue_limit", this.verifiedQueueLimit);
        jsonObject.put("verified_parent_not_found_queue_limit", this.verifiedParentNotFoundQueueLimit);
        jsonObject.put("unverified_queue_usage", this.unverifiedQueueUsage);
        jsonObject.put("verified_queue_usage", this.verifiedQueueUsage);
        jsonObject.put("verified_parent_not_found_queue_usage", this.verifiedParentNotFoundQueueUsage);
        jsonObject.put("unverified_max_block_number", this.unverifiedMaxBlockNumber);
        jsonObject.put("verified_max_block_number", this.verifiedMaxBlockNumber);
        jsonObject.put("verified_parent_not_found_max_block_number", this.verifiedParentNotFoundMaxBlockNumber);
    }

    /**
     * Every key must be present: getLong returns a boxed Long, and assigning a missing key's null
     * to a long field throws NullPointerException.
     */
    @Override public void fromJson(JSONObject jsonObject) {
        this.unverifiedQueueLimit = jsonObject.getLong("unverified_queue_limit");
        this.verifiedQueueLimit = jsonObject.getLong("verified_queue_limit");
        this.verifiedParentNotFoundQueueLimit = jsonObject.getLong("verified_parent_not_found_queue_limit");
        this.unverifiedQueueUsage = jsonObject.getLong("unverified_queue_usage");
        this.verifiedQueueUsage = jsonObject.getLong("verified_queue_usage");
        this.verifiedParentNotFoundQueueUsage = jsonObject.getLong("verified_parent_not_found_queue_usage");
        this.unverifiedMaxBlockNumber = jsonObject.getLong("unverified_max_block_number");
        this.verifiedMaxBlockNumber = jsonObject.getLong("verified_max_block_number");
        this.verifiedParentNotFoundMaxBlockNumber = jsonObject.getLong("verified_parent_not_found_max_block_number");
    }
}
