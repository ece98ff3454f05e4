package com.alipay.mychain.sdk.crypto.hash;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class HashFactoryTest {

    private static final byte[] ABC = ByteUtils.stringToByteArray("abc");

    @Test
    void theThreeHashesGiveTheirKnownDigests() {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.SHA256).hash(ABC)));
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.SM3).hash(ABC)));
        assertEquals("4e03657aea45a94fc7d47ba826c8d667c0d1e6e33a64a036ec44f58fa12d6c45",
                ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.Keccak).hash(ABC)));
        assertEquals(HashTypeEnum.SHA256, HashFactory.getHashTypeEnum());
        assertEquals(HashTypeEnum.SHA256, HashFactory.getHash().getHashType());
    }

    @Test
    void hashesSortUnsignedAndIdentityReadsFromJsonHex() {
        Hash high = new Hash("0x80" + repeat("00", 31));
        Hash low = new Hash("7f" + repeat("ff", 31));
        List<Hash> hashes = new ArrayList<Hash>(Arrays.asList(high, Hash.ZERO, low));
        Collections.sort(hashes);
        assertEquals(Arrays.asList(Hash.ZERO, low, high), hashes);

        String hex = ByteUtils.toHexString(HashFactory.getHash().hash(ABC));
        Identity expected = new Identity(hex);
        Identity id = JSONArray.parseArray("[\"0x" + hex + "\"]").getObject(0, Identity.class);
        assertEquals(expected, id);
        assertEquals(hex, id.hexStrValue());
        assertEquals(id, JSON.parseObject(JSON.toJSONString(id), Identity.class));
        assertNull(JSON.parseObject("null", Identity.class));
    }

    private static String repeat(String s, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(s);
        }
        return sb.toString();
    }
}
