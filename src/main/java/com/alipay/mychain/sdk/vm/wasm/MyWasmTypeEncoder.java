/*
 * Turns ABI Type values into hex strings in a WASM argument layout. Numbers, floats and booleans
 * are written at a fixed width, lowest byte first, while byte strings, text and arrays start with
 * a length prefix from Leb128Utils. encode dispatches on the runtime type and recurses into array
 * elements and pair members, so nested values are written depth-first with no separators. A type
 * outside the handled set raises UnsupportedOperationException.
 */
package com.alipay.mychain.sdk.vm.wasm;

import com.alipay.mychain.sdk.vm.abi.datatype.AbstractArray;
import com.alipay.mychain.sdk.vm.abi.datatype.AbstractNumericType;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes;
import com.alipay.mychain.sdk.vm.abi.datatype.BytesType;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicArray;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Float32;
import com.alipay.mychain.sdk.vm.abi.datatype.Float64;
import com.alipay.mychain.sdk.vm.abi.datatype.Pair;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Ufixed;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;
import com.alipay.mychain.sdk.vm.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Functions to encode Solidity types into wasm bytecode encoding.
 */
public final class MyWasmTypeEncoder {

    private MyWasmTypeEncoder() {}

    static boolean isDynamic(Type parameter) {
        return (parameter instanceof DynamicBytes
                || parameter instanceof Utf8String
                || parameter instanceof DynamicArray
                || parameter instanceof WASMString);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static String encode(Type parameter) {
        // Order matters: AbstractNumericType is tested first, so every numeric subtype goes to
        // encodeNumeric.
        if (parameter instanceof AbstractNumericType) {
            return encodeNumeric(((AbstractNumericType) parameter));
        } else if (parameter instanceof Float32) {
            return encodeFloat32(((Float32) parameter));
        } else if (parameter instanceof Float64) {
            return encodeFloat64(((Float64) parameter));
        } else if (parameter instanceof Bool) {
            return encodeBool(((Bool) parameter));
        } else if (parameter instanceof Bytes) {
            return encodeBytes(((Bytes) parameter));
        } else if (parameter instanceof DynamicBytes) {
            return encodeDynamicBytes(((DynamicBytes) parameter));
        } else if (parameter instanceof Utf8String) {
            return encodeString(((Utf8String) parameter));
        } else if (parameter instanceof WASMString) {
            return encodeWasmString(((WASMString) parameter));
        } else if (parameter instanceof DynamicArray) {
            return encodeDynamicArray(((DynamicArray) parameter));
        } else if (parameter instanceof Pair) {
            return encodePair(((Pair)parameter));
        } else {
            throw new UnsupportedOperationException(
                    "Type cannot be encoded: " + parameter.getClass());
        }
    }

    public static String encodeFloat32(Float32 value) {
        // Raw IEEE 754 bits, lowest byte first: 1.0f has bits 0x3F800000 and becomes bytes 00 00
        // 80 3F.
        int intBit = Float.floatToRawIntBits(value.getValue());
        byte[] floatBytes = new byte[4];
        floatBytes[0] = (byte)(intBit & 0xFF);
        floatBytes[1] = (byte)((intBit >> 8) & 0xFF);
        floatBytes[2] = (byte)((intBit >> 16) & 0xFF);
        floatBytes[3] = (byte)((intBit >>> 24) & 0xFF);

        return Numeric.toHexStringNoPrefix(floatBytes);
    }

    public static String encodeFloat64(Float64 value) {
        // Same little-endian layout over eight bytes: 1.0 has bits 0x3FF0000000000000 and becomes
        // 00 00 00 00 00 00 F0 3F.
        long longBit = Double.doubleToRawLongBits(value.getValue());
        byte[] longBytes = new byte[8];
        longBytes[0] = (byte)(longBit & 0xFF);
        longBytes[1] = (byte)((longBit >> 8) & 0xFF);
        longBytes[2] = (byte)((longBit >> 16) & 0xFF);
        longBytes[3] = (byte)((longBit >> 24) & 0xFF);
        longBytes[4] = (byte)((longBit >> 32) & 0xFF);
        longBytes[5] = (byte)((longBit >> 40) & 0xFF);
        longBytes[6] = (byte)((longBit >> 48) & 0xFF);
        longBytes[7] = (byte)((longBit >> 56) & 0xFF);

        return Numeric.toHexStringNoPrefix(longBytes);
    }


    static String encodeNumeric(AbstractNumericType numericType) {
        // The width comes from the type's own byte length, not from the size of the value.
        byte[] rawValue = toByteArray(numericType, numericType.getByteLength());
        return Numeric.toHexStringNoPrefix(rawValue);
    }

    /**
     * BigInteger.toByteArray is big-endian two's complement and adds a leading sign byte when
     * needed. Each branch reverses the bytes to little-endian and fits them into the target width.
     */
    private static byte[] toByteArray(AbstractNumericType numericType, int length) {
        byte[] rawValue;
        BigInteger value = numericType.getValue();
        if (numericType instanceof Uint) { // Uint
            rawValue = new byte[length];
            byte[] biRawValue = value.toByteArray();
            ArrayUtils.reverse(biRawValue);
            // Copying at most length bytes drops the extra sign byte. For a Uint of length 4
            // holding 4294967295, toByteArray gives 00 FF FF FF FF, reversed FF FF FF FF 00,
            // stored FF FF FF FF. 255 gives FF 00 00 00, zero-padded.
            int size = length <= biRawValue.length? length: biRawValue.length;
            System.arraycopy(biRawValue, 0, rawValue, 0, size);
        } else if ((numericType instanceof Ufixed) && (value.bitLength() == 256)) {
            rawValue = new byte[32];
            byte[] biRawValue = value.toByteArray();
            ArrayUtils.reverse(biRawValue);
            System.arraycopy(biRawValue, 0, rawValue, 0, 32);
        } else if (numericType.getValue().signum() >= 0) { // Int or positive Ufixed
            rawValue = new byte[length];
            byte[] biRawValue = value.toByteArray();
            ArrayUtils.reverse(biRawValue);
            int size = length <= biRawValue.length? length: biRawValue.length;
            System.arraycopy(biRawValue, 0, rawValue, 0, size);
        } else {  // negative numbers
            // Negative values are sign-extended with 0xFF: -256 at length 4 gives toByteArray FF
            // 00, reversed 00 FF, stored 00 FF FF FF. The value must fit in length bytes,
            // otherwise arraycopy throws IndexOutOfBoundsException.
            rawValue = new byte[length];
            byte[] biRawValue = value.toByteArray();
            ArrayUtils.reverse(biRawValue);
            System.arraycopy(biRawValue, 0, rawValue, 0, biRawValue.length);
            for (int i = biRawValue.length; i < rawValue.length; i++) {
                rawValue[i] = (byte)0xFF;
            }
        }

        return rawValue;
    }

    static String encodeBool(Bool value) {
        // A single byte: 01 for true, 00 for false.
        byte[] rawValue = new byte[1];
        if (value.getValue()) {
            rawValue[0] = 1;
        }

        return Numeric.toHexStringNoPrefix(rawValue);
    }

    static String encodeBytes(BytesType bytesType) {
        // The prefix counts bytes and the bytes follow unchanged, so three bytes AA BB CC give the
        // prefix for 3 followed by AABBCC.
        int size = bytesType.getValue().length;
        String leb128StrValue = Leb128Utils.leb128HexString(size);
        String pureBytesStrValue = encodePureBytes(bytesType);
        StringBuilder sb = new StringBuilder();
        sb.append(leb128StrValue);
        sb.append(pureBytesStrValue);

        return sb.toString();
    }

    static String encodeWasmString(WASMString string) {
        // WASMString uses the same length-prefixed layout as DynamicBytes.
        return encodeDynamicBytes(new DynamicBytes(string.getValue()));
    }

    static String encodePureBytes(BytesType bytesType) {
        byte[] value = bytesType.getValue();
        return Numeric.toHexStringNoPrefix(value);
    }

    static String encodeDynamicBytes(DynamicBytes dynamicBytes) {
        int size = dynamicBytes.getValue().length;
        String leb128StrValue = Leb128Utils.leb128HexString(size);
        String pureBytesStrValue = encodePureBytes(dynamicBytes);
        StringBuilder sb = new StringBuilder();
        sb.append(leb128StrValue);
        sb.append(pureBytesStrValue);

        return sb.toString();
    }

    static String encodeString(Utf8String string) {
        // The prefix counts UTF-8 bytes, not characters: "é" is two bytes, so its prefix encodes
        // 2.
        byte[] utfEncoded = string.getValue().getBytes(StandardCharsets.UTF_8);
        return encodeDynamicBytes(new DynamicBytes(utfEncoded));
    }

    /**
     * Elements are concatenated with no separators and no count of their own; only
     * encodeDynamicArray adds a count.
     */
    static <T extends Type> String encodeArrayValues(AbstractArray<T> value) {
        StringBuilder result = new StringBuilder();

        for (Type type:value.getValue()) {
            result.append(encode(type));
        }

        return result.toString();
    }

    /**
     * Writes first, then second, with no prefix, so a pair is exactly the two encodings side by
     * side.
     */
    static <T extends Type> String encodePair(Pair value) {
        StringBuilder result = new StringBuilder();

        result.append(encode((Type) value.getFirst()));
        result.append(encode((Type) value.getSecond()));

        return result.toString();
    }

    static <T extends Type> String encodeDynamicArray(DynamicArray<T> value) {
        // Here the prefix is the number of elements, not bytes: an array of three elements gets
        // the prefix for 3, followed by the three element encodings.
        int size = value.getValue().size();
        String leb128StrValue = Leb128Utils.leb128HexString(size);
        String arrayValueStrValue = encodeArrayValues(value);

        StringBuilder sb = new StringBuilder();
        sb.append(leb128StrValue);
        sb.append(arrayValueStrValue);

        return sb.toString();
    }

}
