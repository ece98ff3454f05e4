/*
 * Checks the RLP codec against the standard Ethereum byte layout, then a deep nested round trip,
 * then rejection of truncated input. Each encode helper returns one complete item, and encodeList
 * joins items already encoded. decode2 returns a list wrapping everything it read. Within it,
 * scalar items give their payload bytes, while list items give their full encoding, prefix
 * included.
 */
package com.alipay.mychain.sdk.rlp;

import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RlpTest {

    @Test
    void encodesInTheEthereumLayout() {
        // 0x83 is 0x80 plus the length 3, followed by the bytes of dog; the list prefix 0xc8 is
        // 0xc0 plus the 8 bytes of its two 4-byte items.
        assertEquals("83646f67", ByteUtils.toHexString(Rlp.encodeString("dog")));
        assertEquals("c88363617483646f67",
                ByteUtils.toHexString(Rlp.encodeList(Rlp.encodeString("cat"), Rlp.encodeString("dog"))));
        // Zero encodes as the empty string, 0x80; 15 is below 0x80 and stands as its own byte;
        // 1024 is the two bytes 04 00, hence prefix 0x82.
        assertEquals("80", ByteUtils.toHexString(Rlp.encodeLong(0)));
        assertEquals("0f", ByteUtils.toHexString(Rlp.encodeInt(15)));
        assertEquals("820400", ByteUtils.toHexString(Rlp.encodeBigInteger(BigInteger.valueOf(1024))));
        // A zero byte encodes as the single byte 00, unlike long zero above.
        assertEquals("00", ByteUtils.toHexString(Rlp.encodeByte((byte) 0)));
        assertEquals("c0", ByteUtils.toHexString(Rlp.encodeList(new ArrayList<byte[]>())));

        // 56 bytes is one past the 55-byte short limit, so the prefix is 0xb8 (0xb7 plus one
        // length byte) then 0x38 = 56, making 2 + 56 = 58 bytes.
        byte[] longString = new byte[56];
        Arrays.fill(longString, (byte) 'a');
        byte[] encoded = Rlp.encodeElement(longString);
        assertEquals("b838", ByteUtils.toHexString(Arrays.copyOf(encoded, 2)));
        assertEquals(58, encoded.length);
    }

    @Test
    void nestedListsAndScalarsRoundTrip() {
        byte[] longString = new byte[300];
        for (int i = 0; i < longString.length; i++) {
            longString[i] = (byte) i;
        }
        List<byte[]> many = new ArrayList<byte[]>();
        for (int i = 0; i < 20; i++) {
            many.add(Rlp.encodeString("dog"));
        }
        byte[] longList = Rlp.encodeList(many);
        // Twenty 4-byte items make an 80-byte payload, over 55, so the list takes the long form
        // 0xf8 followed by 0x50 = 80.
        assertEquals("f850", ByteUtils.toHexString(Arrays.copyOf(longList, 2)));

        BigInteger big = new BigInteger("123456789012345678901234567890");
        // Covers a negative long, a BigInteger wider than 64 bits, and a long list nested inside
        // another list.
        byte[] inner = Rlp.encodeList(Rlp.encodeLong(-5L), Rlp.encodeBigInteger(big), longList);
        byte[] outer = Rlp.encodeList(Rlp.encodeInt(1000), Rlp.encodeString("héllo"), inner,
                Rlp.encodeElement(longString), Rlp.encodeByte((byte) 0x90), Rlp.encodeLong(0));

        RlpList top = Rlp.decode2(outer);
        assertEquals(1, top.size());
        RlpList list = (RlpList) top.get(0);
        assertArrayEquals(outer, list.getRlpData());
        assertEquals(6, list.size());
        assertEquals(1000, ByteUtils.byteArrayToInt(list.get(0).getRlpData()));
        assertEquals("héllo", ByteUtils.byteArrayToString(list.get(1).getRlpData()));
        assertArrayEquals(longString, list.get(3).getRlpData());
        // 0x90 is at least 0x80, so it was written with a length prefix, yet it decodes back to
        // the single byte.
        assertEquals((byte) 0x90, list.get(4).getRlpData()[0]);
        // Long zero decodes to an empty payload, which byteArrayToLong reads as 0.
        assertEquals(0, list.get(5).getRlpData().length);
        assertEquals(0L, ByteUtils.byteArrayToLong(list.get(5).getRlpData()));

        RlpList nested = (RlpList) list.get(2);
        assertArrayEquals(inner, nested.getRlpData());
        assertEquals(-5L, ByteUtils.byteArrayToLong(nested.get(0).getRlpData()));
        assertEquals(big, ByteUtils.byteArrayToBigInteger(nested.get(1).getRlpData()));
        RlpList dogs = (RlpList) nested.get(2);
        assertEquals(20, dogs.size());
        assertEquals("dog", ByteUtils.byteArrayToString(dogs.get(19).getRlpData()));

        // A nested list's stored bytes are valid RLP on their own and decode to the same three
        // items.
        RlpList again = (RlpList) Rlp.decode2(nested.getRlpData()).get(0);
        assertEquals(3, again.size());
        assertTrue(again.get(2) instanceof RlpList);
    }

    @Test
    void truncatedDataIsRejected() {
        // 0x83 promises three bytes but only two follow; 0xc3 promises a 3-byte list whose first
        // item needs four.
        assertThrows(MychainSdkException.class, () -> Rlp.decode2(new byte[] {(byte) 0x83, 'd', 'o'}));
        assertThrows(MychainSdkException.class, () -> Rlp.decode2(new byte[] {(byte) 0xc3, (byte) 0x83, 'd', 'o', 'g'}));
    }
}
