/*
 * Adds one Keccak topic hash to an empty BloomFilter, reloads the filter from its 256-byte data,
 * and checks that the reloaded filter matches that topic but not another one. Filters loaded from
 * all-zero data or from null come out with no bits set.
 */
package com.alipay.mychain.sdk.bloom;

import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BloomFilterTest {

    @Test
    void headerBloomMatchesAnAddedTopicOnly() {
        byte[] transfer = topic("Transfer(address,address,uint256)");
        byte[] approval = topic("Approval(address,address,uint256)");

        BloomFilter builder = new BloomFilter();
        builder.add(transfer);
        byte[] logBloom = builder.getData();
        assertEquals(256, logBloom.length);

        BloomFilter fromHeader = new BloomFilter(logBloom);
        assertTrue(fromHeader.contains(transfer));
        assertFalse(fromHeader.contains(approval));
        // The test expects one added topic to set between one and three bits.
        assertTrue(fromHeader.getBitSet().cardinality() > 0 && fromHeader.getBitSet().cardinality() <= 3);

        // An all-zero array and null both load as an empty bit set.
        assertEquals(0, new BloomFilter(new byte[256]).getBitSet().length());
        assertEquals(0, new BloomFilter(null).getBitSet().length());
    }

    private static byte[] topic(String name) {
        return HashFactory.getHash(HashTypeEnum.Keccak).hash(ByteUtils.stringToByteArray(name));
    }
}
