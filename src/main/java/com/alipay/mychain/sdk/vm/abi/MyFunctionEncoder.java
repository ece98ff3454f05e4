package com.alipay.mychain.sdk.vm.abi;

import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.vm.abi.datatype.AbstractNumericType;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicArray;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.StaticArray;
import com.alipay.mychain.sdk.vm.abi.datatype.Struct;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.utils.Numeric;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Encodes EVM call data as hex text: the Solidity ABI with 32-byte words, where static values sit
 * in the head and each dynamic value (bytes, string, T[], or a tuple/array holding one) is a head
 * word with its byte offset into the tail.
 */
public final class MyFunctionEncoder {

    private static final int WORD_BYTES = 32;

    private MyFunctionEncoder() {
    }

    /**
     * @param methodSignature for example "transfer(address,uint256)"
     * @return hex (no prefix) of the first 4 bytes of Keccak-256 over the signature's UTF-8 bytes
     */
    public static String buildMethodId(String methodSignature) {
        byte[] hash = HashFactory.getHash(HashTypeEnum.Keccak)
            .hash(methodSignature.getBytes(StandardCharsets.UTF_8));
        // 4 bytes come out as 8 hex characters, which lead the call data.
        return Numeric.toHexStringNoPrefix(Arrays.copyOf(hash, 4));
    }

    /**
     * @return the parameters encoded as one tuple, with no method id
     */
    public static String encodeConstructor(List<Type> parameters) {
        return encodeParameters(parameters, new StringBuilder());
    }

    /**
     * Appends the parameters, encoded as one tuple, to the given prefix (usually the method id).
     *
     * @return the whole text of the builder
     */
    public static String encodeParameters(List<Type> parameters, StringBuilder prefixWithMethodId) {
        prefixWithMethodId.append(encodeTuple(parameters));
        return prefixWithMethodId.toString();
    }

    private static String encodeTuple(List<? extends Type> values) {
        List<String> encoded = new ArrayList<>(values.size());
        // The head holds one word for each dynamic value and the full encoding of each static
        // value. For (uint256, string, bool) that is 32 + 32 + 32 = 96 bytes, so the string's
        // offset word is 96 (0x60).
        int headBytes = 0;
        for (Type value : values) {
            String enc = encode(value);
            encoded.add(enc);
            headBytes += isDynamic(value) ? WORD_BYTES : enc.length() / 2;
        }
        StringBuilder head = new StringBuilder();
        StringBuilder tail = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (isDynamic(values.get(i))) {
                // Offsets count bytes from the start of this tuple.
                head.append(encodeWord(BigInteger.valueOf(headBytes + tail.length() / 2)));
                tail.append(encoded.get(i));
            } else {
                head.append(encoded.get(i));
            }
        }
        return head.append(tail).toString();
    }

    @SuppressWarnings("unchecked")
    private static String encode(Type value) {
        if (value instanceof AbstractNumericType) {
            return encodeWord(((AbstractNumericType) value).getValue());
        } else if (value instanceof Bool) {
            return encodeWord(((Bool) value).getValue() ? BigInteger.ONE : BigInteger.ZERO);
        } else if (value instanceof Bytes) {
            return padRight(((Bytes) value).getValue());
        } else if (value instanceof DynamicBytes) {
            return encodeDynamicBytes(((DynamicBytes) value).getValue());
        } else if (value instanceof Utf8String) {
            return encodeDynamicBytes(((Utf8String) value).getValue().getBytes(StandardCharsets.UTF_8));
        } else if (value instanceof DynamicArray) {
            List<Type> elements = ((DynamicArray) value).getValue();
            // The length word comes first. Element offsets count from after it, because
            // encodeTuple starts a new tuple.
            return encodeWord(BigInteger.valueOf(elements.size())) + encodeTuple(elements);
        } else if (value instanceof StaticArray) {
            // A static array has no length word; its elements are laid out as a tuple.
            return encodeTuple(((StaticArray) value).getValue());
        } else if (value instanceof Struct) {
            return encodeTuple(((Struct) value).getValue());
        }
        // Float32, Float64, Pair and any other type not listed here end up at this throw.
        throw new UnsupportedOperationException("type cannot be EVM encoded: " + value.getClass().getSimpleName());
    }

    @SuppressWarnings("unchecked")
    private static boolean isDynamic(Type value) {
        // A static array or struct is dynamic only if one of its members is, checked to any depth.
        if (value instanceof DynamicBytes || value instanceof Utf8String || value instanceof DynamicArray) {
            return true;
        }
        List<Type> members = null;
        if (value instanceof StaticArray) {
            members = ((StaticArray) value).getValue();
        } else if (value instanceof Struct) {
            members = ((Struct) value).getValue();
        }
        if (members != null) {
            for (Type member : members) {
                if (isDynamic(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One 32-byte two's complement big-endian word.
     */
    private static String encodeWord(BigInteger value) {
        // -1 gives the single byte 0xFF, and the fill makes all 32 bytes 0xFF. A value wider than
        // 256 bits keeps only its low 32 bytes.
        byte[] raw = value.toByteArray();
        byte[] word = new byte[WORD_BYTES];
        if (value.signum() < 0) {
            Arrays.fill(word, (byte) 0xFF);
        }
        // A 256-bit unsigned value has a leading sign byte that is dropped here.
        int len = Math.min(raw.length, WORD_BYTES);
        System.arraycopy(raw, raw.length - len, word, WORD_BYTES - len, len);
        return Numeric.toHexStringNoPrefix(word);
    }

    private static String encodeDynamicBytes(byte[] data) {
        return encodeWord(BigInteger.valueOf(data.length)) + padRight(data);
    }

    /**
     * The bytes, zero-padded on the right to a whole number of words.
     */
    private static String padRight(byte[] data) {
        // 33 bytes round up to 2 words, which is 64 bytes. 0 bytes give 0 words and an empty
        // string, so empty bytes encode as just the length word.
        int words = (data.length + WORD_BYTES - 1) / WORD_BYTES;
        return Numeric.toHexStringNoPrefix(Arrays.copyOf(data, words * WORD_BYTES));
    }
}
