package com.alipay.mychain.sdk.vm.abi;

import com.alipay.mychain.sdk.utils.ReflectionUtil;
import com.alipay.mychain.sdk.vm.abi.datatype.AbstractNumericType;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicArray;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Int;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.utils.Numeric;
import com.alipay.mychain.sdk.vm.utils.Utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes EVM ABI values from hex text. Every offset is counted in hex characters (two per
 * byte) from the start of the text; a dynamic value's head word holds the byte offset of its
 * body, counted from the same start.
 */
public final class MyTypeDecoder {

    /**
     * Hex characters in one 32-byte word.
     */
    private static final int WORD = 64;

    private MyTypeDecoder() {
    }

    /**
     * Builds one element from the text and the element's hex offset.
     */
    private interface ElementDecoder<T extends Type> {
        T decode(String input, int offset);
    }

    public static Int decodeInt(String input, int offset) {
        // Two's complement: a word of all 0xFF bytes gives -1.
        return new Int(new BigInteger(Numeric.hexStringToByteArray(word(input, offset))));
    }

    public static Uint decodeUint(String input, int offset) {
        // Unsigned: a word of all 0xFF bytes gives 2^256 - 1.
        return new Uint(Numeric.toBigInt(word(input, offset)));
    }

    public static Bool decodeBool(String input, int offset) {
        // Any nonzero word decodes as true, not only 1.
        return new Bool(Numeric.toBigInt(word(input, offset)).signum() != 0);
    }

    public static Bytes32 decodeBytes32(String input, int offset) {
        return new Bytes32(Numeric.hexStringToByteArray(word(input, offset)));
    }

    /**
     * Follows the head word at offset to a length word and the bytes after it.
     */
    public static DynamicBytes decodeDynamicBytes(String input, int offset) {
        int body = pointer(input, offset);
        // The length is in bytes, so 2 * length hex characters are read. intValue keeps only the
        // low 32 bits.
        int length = Numeric.toBigInt(word(input, body)).intValue();
        int start = body + WORD;
        return new DynamicBytes(Numeric.hexStringToByteArray(input.substring(start, start + 2 * length)));
    }

    public static Utf8String decodeUtf8String(String input, int offset) {
        return new Utf8String(new String(decodeDynamicBytes(input, offset).getValue(), StandardCharsets.UTF_8));
    }

    /**
     * Decodes a bytes32[] (value: List of Bytes32) whose head word is at offset.
     */
    public static Type decodeStaticArray32(String input, int offset) {
        return decodeArray(input, offset, Bytes32.class, new ElementDecoder<Bytes32>() {
            @Override
            public Bytes32 decode(String data, int at) {
                return decodeBytes32(data, at);
            }
        });
    }

    /**
     * Decodes a bytes[] (value: List of DynamicBytes) whose head word is at offset.
     *
     * @return null when the output holds no word at offset
     */
    public static Type decodeDynamicBytesArray(String input, int offset) {
        // Only this method returns null for a short input. The others throw
        // StringIndexOutOfBoundsException from word.
        if (offset < 0 || offset + WORD > input.length()) {
            return null;
        }
        int body = pointer(input, offset);
        int length = Numeric.toBigInt(word(input, body)).intValue();
        // Element offsets count from the start of the element area, after the length word.
        String elementArea = input.substring(body + WORD);
        List<DynamicBytes> elements = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            elements.add(decodeDynamicBytes(elementArea, i * WORD));
        }
        // An empty result is built with "bytes" as the type name.
        return elements.isEmpty() ? DynamicArray.<DynamicBytes>empty("bytes") : new DynamicArray<>(elements);
    }

    public static Type decodeIntDynamicArray(String input, int offset) {
        return decodeArray(input, offset, Int.class, new ElementDecoder<Int>() {
            @Override
            public Int decode(String data, int at) {
                return decodeInt(data, at);
            }
        });
    }

    public static Type decodeUintDynamicArray(String input, int offset) {
        return decodeArray(input, offset, Uint.class, new ElementDecoder<Uint>() {
            @Override
            public Uint decode(String data, int at) {
                return decodeUint(data, at);
            }
        });
    }

    public static Type decodeBoolDynamicArray(String input, int offset) {
        return decodeArray(input, offset, Bool.class, new ElementDecoder<Bool>() {
            @Override
            public Bool decode(String data, int at) {
                return decodeBool(data, at);
            }
        });
    }

    /**
     * Reads one 32-byte word as the given numeric type: two's complement for Int and its
     * subclasses, unsigned otherwise.
     *
     * @param input 64 hex characters
     */
    public static <T extends AbstractNumericType> T decodeNumeric(String input, Class<T> type) {
        String word = word(input, 0);
        // An Int subclass such as Int8 is still read as a full 256-bit two's complement word.
        BigInteger value = Int.class.isAssignableFrom(type)
            ? new BigInteger(Numeric.hexStringToByteArray(word)) : Numeric.toBigInt(word);
        return ReflectionUtil.newInstance(type, value);
    }

    /**
     * A dynamic array of one-word elements: head word, then length word, then the elements.
     */
    private static <T extends Type> Type decodeArray(String input, int offset, Class<T> type,
                                                     ElementDecoder<T> elementDecoder) {
        int body = pointer(input, offset);
        int length = Numeric.toBigInt(word(input, body)).intValue();
        List<T> elements = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            // Example: with body at 128, the length word spans 128..191, element 0 starts at 192
            // and element 1 at 256.
            elements.add(elementDecoder.decode(input, body + WORD * (i + 1)));
        }
        // An empty array is named from the element class.
        return elements.isEmpty() ? DynamicArray.<T>empty(Utils.getSimpleTypeName(type)) : new DynamicArray<>(elements);
    }

    /**
     * @return the hex offset that the head word at offset points to
     */
    private static int pointer(String input, int offset) {
        // A byte offset of 0x40 is 64 bytes, which is 128 hex characters.
        return Numeric.toBigInt(word(input, offset)).intValue() * 2;
    }

    private static String word(String input, int offset) {
        // Throws StringIndexOutOfBoundsException when fewer than 64 characters remain.
        return input.substring(offset, offset + WORD);
    }
}
