/*
 * Tests whether a block's log bloom may hold logs of interest. Contract identities are looked up
 * as their raw hash values. Topics are first hashed with the configured hash type and then looked
 * up. A match on any single entry is enough. Entries are collected through the chained add methods
 * and are read only by the two isMatch methods.
 */
package com.alipay.mychain.sdk.api.service.spv;

import com.alipay.mychain.sdk.bloom.BloomFilter;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 日志过滤器.
 *
 */
public class LogFilter {
    //hash加密类型
    private HashTypeEnum hashTypeEnum;

    public LogFilter() {
        // Starts with the factory's current hash type; setHashTypeEnum can replace it, and it is
        // read on every topic lookup, so a change affects all later matches.
        hashTypeEnum = HashFactory.getHashTypeEnum();
    }

    /**
     * 设置hash加密类型
     *
     * @param hashTypeEnum 加密类型
     */
    public void setHashTypeEnum(HashTypeEnum hashTypeEnum) {
        this.hashTypeEnum = hashTypeEnum;
    }

    private final List<Hash> identities = new ArrayList<>();
    private final List<String> topics = new ArrayList<>();

    /**
     * 将日志过滤器应用于区块头.
     *
     * @param blockHeader 区块头
     * @return true-匹配
     */
    public final boolean isMatch(BlockHeader blockHeader) {
        BloomFilter bloomFilter = new BloomFilter(blockHeader.getLogBloom());

        // A bloom with no bits set means the header recorded no logs, so it is a non-match without
        // consulting identities or topics.
        if (bloomFilter.getBitSet().length() != 0) {
            return isMatch(bloomFilter);
        }
        return false;
    }

    /**
     * 将日志过滤器应用于Bloom过滤器.
     *
     * @param bloomFilter 布隆过滤器
     * @return true-匹配
     */
    public final boolean isMatch(BloomFilter bloomFilter) {
        // Identities are looked up first, then the hashed topics.
        for (Hash key : identities) {
            // Identities are tested as stored, without hashing; a bloom hit only means the value
            // may be present.
            if (bloomFilter.contains(key.getValue())) {
                return true;
            }
        }

        // Find any matching topic
        for (String topic : topics) {
            // Each topic is converted to bytes and hashed again on every call using the current
            // hashTypeEnum; with no identities and no topics the method returns false.
            if (bloomFilter.contains(
                    HashFactory.getHash(hashTypeEnum).hash(
                            ByteUtils.stringToByteArray(topic)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 添加合约Event类型至过滤器中.
     *
     * @param topicName 合约Event
     * @return LogFilter
     */
    public final LogFilter addTopic(String topicName) {
        topics.add(topicName);
        return this;
    }

    /**
     * 添加合约地址至过滤器中.
     *
     * @param hash 合约地址
     * @return LogFilter
     */
    LogFilter addIdentity(Hash hash) {
        identities.add(hash);
        return this;
    }

    /**
     * Returns the internal list itself, so changes made through it affect later matches.
     */
    public List<Hash> getIdentities() {
        return identities;
    }

    public List<String> getTopics() {
        return topics;
    }
}
