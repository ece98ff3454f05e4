package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
import com.alipay.mychain.sdk.vm.abi.datatype.Int16;
import com.alipay.mychain.sdk.vm.abi.datatype.Int8;
import com.alipay.mychain.sdk.vm.abi.datatype.Int64;
import com.alipay.mychain.sdk.vm.abi.datatype.Int128;
import com.alipay.mychain.sdk.vm.abi.datatype.Pair;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint128;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint32;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint64;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;
import com.alipay.mychain.sdk.vm.wasm.MyWasmTypeEncoder;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Encodes with WASMParameter and reads back with WASMOutput; reads must follow the order of the
 * writes.
 */
class WASMParameterOutputTest {

    private static BigInteger pow2(int n) {
        return BigInteger.ONE.shiftLeft(n);
    }

    private static List<BigInteger> big(long... values) {
        List<BigInteger> list = new ArrayList<>();
        for (long v : values) {
            list.add(BigInteger.valueOf(v));
        }
        return list;
    }

    @Test
    void scalarsRoundTrip() {
        // The 0x00 and 0xff bytes check that raw byte strings keep zero and high bytes.
        byte[] raw = {0, (byte) 0xff, 0x41};
        byte[] id = new byte[32];
        id[31] = 7;
        // Each width is tried at its limits: signed minimums and -1, and unsigned maximums such as
        // 2^128 - 1. This shows sign and width are kept exactly.
        WASMParameter parameter = new WASMParameter()
            .addInt8(BigInteger.valueOf(-128)).addInt16(BigInteger.valueOf(-300))
            .addInt32(BigInteger.valueOf(Integer.MIN_VALUE)).addInt64(BigInteger.valueOf(-1))
            .addInt128(pow2(127).negate())
            .addUInt8(BigInteger.valueOf(255)).addUInt16(BigInteger.valueOf(65535))
            .addUInt32(pow2(32).subtract(BigInteger.ONE)).addUInt64(pow2(64).subtract(BigInteger.ONE))
            .addUInt128(pow2(128).subtract(BigInteger.ONE))
            .addBool(true).addFloat32(1.5f).addFloat64(-2.25).addString("héllo").addWASMString(raw)
            .addBytes(raw).addIdentity(new Hash(id)).addFloat32(Float.NaN).addBool(false);

        // Without a name there is no method prefix, so the first read is the int8.
        WASMOutput output = new WASMOutput(parameter.getEncodedData());
        assertEquals(BigInteger.valueOf(-128), output.getInt8());
        assertEquals(BigInteger.valueOf(-300), output.getInt16());
        assertEquals(BigInteger.valueOf(Integer.MIN_VALUE), output.getInt32());
        assertEquals(BigInteger.valueOf(-1), output.getInt64());
        assertEquals(pow2(127).negate(), output.getInt128());
        assertEquals(BigInteger.valueOf(255), output.getUint8());
        assertEquals(BigInteger.valueOf(65535), output.getUint16());
        assertEquals(pow2(32).subtract(BigInteger.ONE), output.getUint32());
        assertEquals(pow2(64).subtract(BigInteger.ONE), output.getUint64());
        assertEquals(pow2(128).subtract(BigInteger.ONE), output.getUint128());
        assertTrue(output.getBoolean());
        // Exact float comparison holds because 1.5 and -2.25 are exact in binary.
        assertEquals(1.5f, output.getFloat32());
        assertEquals(-2.25, output.getFloat64());
        assertEquals("héllo", output.getString());
        assertArrayEquals(raw, output.getWasmString());
        assertArrayEquals(raw, output.getBytes());
        // An identity is written as a length-prefixed 32-byte string.
        assertArrayEquals(id, output.getBytes());
        // NaN survives the round trip, so it is checked with isNaN.
        assertTrue(Float.isNaN(output.getFloat32()));
        assertFalse(output.getBoolean());
    }

    @Test
    void methodIdIsTheLengthPrefixedName() {
        WASMOutput output = new WASMOutput(
            new WASMParameter("transfer").addUInt32(BigInteger.valueOf(5)).getEncodedData());
        // The name is encoded like a string, so it reads back first with getString.
        assertEquals("transfer", output.getString());
        assertEquals(BigInteger.valueOf(5), output.getUint32());
        // 0x08 is the length of "transfer", followed by its 8 ASCII bytes.
        assertEquals("087472616e73666572", new WASMParameter("transfer").getEncodedData());
    }

    @Test
    void arraysRoundTrip() {
        List<BigInteger> i8 = big(-128, 0, 127);
        List<BigInteger> i16 = big(-2, 300);
        List<BigInteger> i64 = big(Long.MIN_VALUE, Long.MAX_VALUE);
        List<BigInteger> i128 = Arrays.asList(pow2(127).negate(), BigInteger.ONE);
        List<BigInteger> u32 = big(0, 4294967295L);
        List<BigInteger> u64 = Arrays.asList(pow2(64).subtract(BigInteger.ONE));
        List<BigInteger> u128 = Arrays.asList(pow2(128).subtract(BigInteger.ONE), BigInteger.ZERO);
        // The empty string checks a zero length inside an array.
        List<String> strings = Arrays.asList("a", "", "longer string ü");
        List<byte[]> wasmStrings = Arrays.asList(new byte[]{1, 2}, new byte[0]);
        byte[] id1 = new byte[32];
        byte[] id2 = new byte[32];
        // The high bit set in the first byte must not be taken as a sign.
        id2[0] = (byte) 0x80;
        List<Pair<? extends Type, ? extends Type>> pairs = new ArrayList<>();
        pairs.add(new Pair<>(new Utf8String("k1"), new Utf8String("value one")));
        pairs.add(new Pair<>(new Utf8String("k2"), new Utf8String("")));

        // The empty int32 array and the trailing uint8 check that an empty array is consumed and
        // the next value stays aligned.
        WASMParameter parameter = new WASMParameter()
            .addInt8Array(i8).addInt16Array(i16).addInt64Array(i64).addInt128Array(i128)
            .addUint32Array(u32).addUint64Array(u64).addUint128Array(u128)
            .addBooleanArray(Arrays.asList(true, false))
            .addUtfStringArray(strings).addWASMStringArray(wasmStrings)
            .addIdentityArray(Arrays.asList(id1, id2))
            .addFloat32Array(Arrays.asList(0.5f, -1f)).addFloat64Array(Arrays.asList(3.75, -0.0))
            .addPairArray(pairs).addInt32Array(big()).addUInt8(BigInteger.valueOf(9));

        WASMOutput output = new WASMOutput(parameter.getEncodedData());
        assertEquals(i8, output.getIntAndUintDynamicArray(Int8.class));
        assertEquals(i16, output.getIntAndUintDynamicArray(Int16.class));
        assertEquals(i64, output.getIntAndUintDynamicArray(Int64.class));
        assertEquals(i128, output.getIntAndUintDynamicArray(Int128.class));
        assertEquals(u32, output.getIntAndUintDynamicArray(Uint32.class));
        assertEquals(u64, output.getIntAndUintDynamicArray(Uint64.class));
        assertEquals(u128, output.getIntAndUintDynamicArray(Uint128.class));
        assertEquals(Arrays.asList(true, false), output.getBooleanDynamicArray());
        assertEquals(strings, output.getStringDynamicArray());
        List<WASMString> wasmBack = output.getWasmStringDynamicArray();
        assertArrayEquals(wasmStrings.get(0), wasmBack.get(0).getValue());
        assertArrayEquals(wasmStrings.get(1), wasmBack.get(1).getValue());
        assertEquals(Arrays.asList(new Hash(id1), new Hash(id2)), output.getIdentityDynamicArray());
        assertEquals(Arrays.asList(0.5f, -1f), output.getFloat32Array());
        // List.equals uses Double.equals, which tells -0.0 from 0.0, so the sign of zero must
        // survive.
        assertEquals(Arrays.asList(3.75, -0.0), output.getFloat64Array());
        // Both halves of each pair are read as the one given type.
        List<Pair<Utf8String, Utf8String>> pairsBack = output.getPairDynamicArray(Utf8String.class);
        assertEquals("k1", pairsBack.get(0).getFirst().getValue());
        assertEquals("value one", pairsBack.get(0).getSecond().getValue());
        assertEquals("", pairsBack.get(1).getSecond().getValue());
        // This reads the empty int32 array; with no elements, the element class does not matter.
        assertTrue(output.getIntAndUintDynamicArray(Int8.class).isEmpty());
        assertEquals(BigInteger.valueOf(9), output.getUint8());
    }

    @Test
    void singlePairAdvancesAndTruncatedArraysFail() {
        // encode returns hex. getPair must consume both halves so that the next read sees the
        // int8.
        String hex = MyWasmTypeEncoder.encode(new Pair<>(new Utf8String("key"), new Int64(BigInteger.valueOf(-7))))
            + MyWasmTypeEncoder.encode(new Int8(BigInteger.valueOf(-5)));
        WASMOutput output = new WASMOutput(hex);
        Pair<Utf8String, Int64> pair = output.getPair(Utf8String.class, Int64.class);
        assertEquals("key", pair.getFirst().getValue());
        assertEquals(BigInteger.valueOf(-7), pair.getSecond().getValue());
        assertEquals(BigInteger.valueOf(-5), output.getInt8());
        byte[] word = new byte[32];
        // A nonzero first byte makes a shifted read of the 32 bytes show up.
        word[0] = 1;
        // A fixed-size byte value in an output has no length prefix.
        WASMOutput bytesPair = new WASMOutput(ByteUtils.toHexString(word)
            + MyWasmTypeEncoder.encode(new Int8(BigInteger.valueOf(-3))) + MyWasmTypeEncoder.encode(new Int8(BigInteger.valueOf(4))));
        Pair<Bytes32, Int8> words = bytesPair.getPair(Bytes32.class, Int8.class);
        assertArrayEquals(word, words.getFirst().getValue());
        assertEquals(BigInteger.valueOf(-3), words.getSecond().getValue());
        assertEquals(BigInteger.valueOf(4), bytesPair.getInt8());

        String strings = new WASMParameter().addUtfStringArray(Arrays.asList("abc", "def")).getEncodedData();
        // Dropping 4 hex digits cuts 2 bytes off "def", so reading the array runs past the end.
        WASMOutput truncated = new WASMOutput(strings.substring(0, strings.length() - 4));
        assertThrows(IndexOutOfBoundsException.class, truncated::getStringDynamicArray);
        String uints = new WASMParameter().addUint32Array(big(1, 2)).getEncodedData();
        // Dropping 2 hex digits leaves the second uint32 one byte short.
        WASMOutput shortUints = new WASMOutput(uints.substring(0, uints.length() - 2));
        assertThrows(IndexOutOfBoundsException.class, () -> shortUints.getIntAndUintDynamicArray(Uint32.class));
    }
}
