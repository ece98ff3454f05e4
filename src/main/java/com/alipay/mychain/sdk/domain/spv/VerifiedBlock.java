/*
 * Plain holder for a block's version, height and hash and the set of consensus node public keys,
 * with no serialization of its own.
 */
package com.alipay.mychain.sdk.domain.spv;

import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;

import java.math.BigInteger;
import java.util.Set;

/**
 * Fields are package-private, so code in the same package can read or change them without the
 * accessors.
 */
public class VerifiedBlock {
    // 版本号
    Long            version;
    // 区块高度
    BigInteger      blockNum;

    // 区块hash
    Hash            blockHash;

    // 共识节点公钥集合
    Set<PublicKey>  publicKeys;

    /**
     * Keeps the given set reference, so the caller and getPublicKeys share one set.
     */
    public VerifiedBlock(Long version, BigInteger blockNum, Hash blockHash,
                         Set<PublicKey> publicKeys) {
        this.version = version;
        this.blockNum = blockNum;
        this.blockHash = blockHash;
        this.publicKeys = publicKeys;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public BigInteger getBlockNum() {
        return blockNum;
    }

    public void setBlockNum(BigInteger blockNum) {
        this.blockNum = blockNum;
    }

    public Hash getBlockHash() {
        return blockHash;
    }

    public void setBlockHash(Hash blockHash) {
        this.blockHash = blockHash;
    }

    public Set<PublicKey> getPublicKeys() {
        return publicKeys;
    }

    public void setPublicKeys(Set<PublicKey> publicKeys) {
        this.publicKeys = publicKeys;
    }

}
