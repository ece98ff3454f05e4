/*
 * Checks that EVMParameter encodes arguments in the Solidity ABI layout and that EVMOutput reads
 * them back. EVMParameter is a builder whose add calls append values in order. EVMOutput consumes
 * values in that same order, each getter reading the next slot, so getters must mirror the add
 * sequence. A parameter built with a signature prefixes a 4-byte method id, which must be dropped
 * before decoding; the no-argument constructor adds none.
 */
package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.MyFunctionEncoder;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicArray;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Struct;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint256;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.utils.Utils;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EVMParameterOutputTest {

    /**
     * 2^256 - 1, the largest uint256, so decoding is checked at the top of the range.
     */
    private static final BigInteger UINT256_MAX = BigInteger.ONE.shiftLeft(256).subtract(BigInteger.ONE);

    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    /**
     * One 32-byte ABI word as 64 lower-case hex digits, zero-padded on the left.
     */
    private static String word(long value) {
        return String.format("%064x", value);
    }

    @Test
    void methodIdAndHeadTailLayoutFollowTheSolidityAbi() {
        assertEquals("a9059cbb", MyFunctionEncoder.buildMethodId("transfer(address,uint256)"));
        assertEquals("08c379a0", MyFunctionEncoder.buildMethodId("Error(string)"));

        String encoded = new EVMParameter("f(uint256,string)").addUint(BigInteger.ONE).addString("abc")
            .getEncodedData();
        // The head holds uint 1 and the string's offset 0x40, which is 64 bytes past the two head
        // words. The tail holds length 3, then abc padded to 32 bytes: 6 hex digits plus 58 zeros.
        assertEquals(MyFunctionEncoder.buildMethodId("f(uint256,string)")
            + word(1) + word(0x40) + word(3) + "616263" + String.format("%058d", 0), encoded);
    }

    @Test
    void scalarsRoundTrip() {
        byte[] id = filled(32, 0x11);
        byte[] longBytes = filled(40, 0xab);
        byte[] b32 = filled(32, 0x7f);
        // Mixes static and dynamic values. The 40-byte blob needs two tail words, and the empty
        // bytes value has only a zero length.
        EVMParameter parameter = new EVMParameter()
            .addInt(BigInteger.valueOf(-5)).addUint(UINT256_MAX).addBool(true)
            .addIdentity(new Identity(id)).addString("héllo, 世界").addBytes(longBytes).addBytes32(b32)
            .addBytes(new byte[0]).addInt(BigInteger.valueOf(42));

        // getData returns bytes, which are turned into 0x-prefixed hex for EVMOutput.
        EVMOutput output = new EVMOutput("0x" + ByteUtils.toHexString(parameter.getData()));
        assertEquals(BigInteger.valueOf(-5), output.getInt());
        assertEquals(UINT256_MAX, output.getUint());
        assertTrue(output.getBoolean());
        assertEquals(new Hash(id).hexStrValue(), output.getIdentity().hexStrValue());
        assertEquals("héllo, 世界", output.getString());
        assertArrayEquals(longBytes, output.getBytes());
        assertArrayEquals(b32, output.getBytes32());
        assertArrayEquals(new byte[0], output.getBytes());
        assertEquals(BigInteger.valueOf(42), output.getInt());

        // bytes32 takes exactly 32 bytes; a 31-byte value is rejected as soon as it is added.
        assertThrows(IllegalArgumentException.class, () -> new EVMParameter().addBytes32(new byte[31]));
    }

    @Test
    void arraysRoundTrip() {
        List<BigInteger> ints = Arrays.asList(BigInteger.valueOf(-1), BigInteger.ZERO, BigInteger.TEN);
        List<BigInteger> uints = Arrays.asList(UINT256_MAX, BigInteger.ONE);
        List<Boolean> bools = Arrays.asList(true, false, true);
        List<byte[]> b32s = Arrays.asList(filled(32, 1), filled(32, 2));
        List<byte[]> blobs = Arrays.asList(filled(3, 0xcc), filled(33, 0xdd));
        // With signature g(), getEncodedData begins with the method id, which is cut off below.
        EVMParameter parameter = new EVMParameter("g()")
            .addIntArray(ints).addUintArray(uints).addBooleanArray(bools).addBytes32Array(b32s)
            .addIdentityArray(Collections.singletonList(filled(32, 9)))
            .addArray(new DynamicArray(Utils.typeMap(blobs, DynamicBytes.class)))
            .addUintArray(Collections.<BigInteger>emptyList()).addBool(true);

        // Drop the 4-byte method id (8 hex characters).
        EVMOutput output = new EVMOutput(parameter.getEncodedData().substring(8));
        assertEquals(ints, output.getIntDynamicArray());
        assertEquals(uints, output.getUintDynamicArray());
        assertEquals(bools, output.getBooleanDynamicArray());
        // Byte arrays are compared one by one, because List.equals would compare array references
        // rather than contents.
        List<byte[]> b32Back = output.getBytes32DynamicArray();
        assertArrayEquals(b32s.get(0), b32Back.get(0));
        assertArrayEquals(b32s.get(1), b32Back.get(1));
        assertEquals(new Hash(filled(32, 9)), output.getIdentityDynamicArray().get(0));
        List<byte[]> blobsBack = output.getBytesDynamicArray();
        assertArrayEquals(blobs.get(0), blobsBack.get(0));
        assertArrayEquals(blobs.get(1), blobsBack.get(1));
        // The empty uint array decodes to an empty list, and the bool added after it is still read
        // correctly.
        assertTrue(output.getUintDynamicArray().isEmpty());
        assertTrue(output.getBoolean());
        // Past the end of the output there is no array to read.
        EVMOutput single = new EVMOutput(word(1));
        assertEquals(BigInteger.ONE, single.getUint());
        assertTrue(single.getBytesDynamicArray().isEmpty());
    }

    @Test
    void structsAndArraysDecodeByTypeString() {
        Struct inner = new Struct(new Bool(true), new Utf8String("in"));
        EVMParameter parameter = new EVMParameter()
            .addUint(BigInteger.valueOf(3))
            .addStruct(new Struct(new Uint256(BigInteger.valueOf(7)), new Utf8String("x"), inner))
            .addArray(new DynamicArray(Utils.typeMap(Arrays.asList("a", "bc"), Utf8String.class)))
            .addIdentity(new Identity(filled(32, 5))).addInt(BigInteger.valueOf(-9));

        // Built with no signature, so the encoded data is decoded whole.
        EVMOutput output = new EVMOutput(parameter.getEncodedData());
        // getObject decodes by ABI type string; structs come back as nested lists of their member
        // values, and identity comes back as a Hash.
        assertEquals(BigInteger.valueOf(3), output.getObject("uint256"));
        assertEquals(Arrays.asList(BigInteger.valueOf(7), "x", Arrays.asList(true, "in")),
            output.getObject("(uint256,string,(bool,string))"));
        assertEquals(Arrays.asList("a", "bc"), output.getObject("string[]"));
        assertEquals(new Hash(filled(32, 5)), output.getObject("identity"));
        assertEquals(BigInteger.valueOf(-9), output.getObject("int256"));
        // A type string the decoder does not know throws MychainSdkException.
        assertThrows(MychainSdkException.class, () -> output.getObject("float"));
    }

    @Test
    void revertReasonIsDecoded() {
        // The revert payload is built like a call to Error(string), and evmRevertDecoder returns
        // its message; a 3-byte input throws instead.
        byte[] revert = new EVMParameter("Error(string)").addString("balance too low").getData();
        assertEquals("balance too low", EVMOutput.evmRevertDecoder(revert));
        assertThrows(MychainSdkException.class, () -> EVMOutput.evmRevertDecoder(new byte[3]));
    }
}
