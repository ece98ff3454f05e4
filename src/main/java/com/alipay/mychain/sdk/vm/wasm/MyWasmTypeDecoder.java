/*
 * Turns a hex string of little-endian, LEB128-length-prefixed values into SDK ABI Type objects,
 * with every offset an index into the hex string at two characters per byte. The decode methods
 * build values, while getDataOffset, getPairOffset, getDynamicItemArrayOffset and
 * getDataArrayOffset only measure a value. They return a DecodeNext whose cutString length is the
 * value's size in hex characters. Arrays and pairs are read by alternating the two: decode the
 * element at the current offset, then add its measured cut length to reach the next.
 */
package com.alipay.mychain.sdk.vm.wasm;

import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.DynamicArrayInterface;
import com.alipay.mychain.sdk.vm.abi.datatype.AbstractArray;
import com.alipay.mychain.sdk.vm.abi.datatype.AbstractNumericType;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicArray;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Float32;
import com.alipay.mychain.sdk.vm.abi.datatype.Float64;
import com.alipay.mychain.sdk.vm.abi.datatype.Int128;
import com.alipay.mychain.sdk.vm.abi.datatype.Int16;
import com.alipay.mychain.sdk.vm.abi.datatype.Int32;
import com.alipay.mychain.sdk.vm.abi.datatype.Int64;
import com.alipay.mychain.sdk.vm.abi.datatype.Int8;
import com.alipay.mychain.sdk.vm.abi.datatype.Pair;
import com.alipay.mychain.sdk.vm.abi.datatype.StaticArray;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint128;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint16;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint32;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint64;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint8;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;
import com.alipay.mychain.sdk.vm.utils.Numeric;
import com.alipay.mychain.sdk.vm.utils.Utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MyWasmTypeDecoder {

    /**
     * Each fixed-width decoder gets the hex from offset onward through getDataOffset and lets
     * decodeNumeric read the type's width of little-endian bytes from its start.
     */
    public static Uint8 decodeUint8(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Uint8.class).getRemainData(), Uint8.class);
    }

    public static Uint16 decodeUint16(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Uint16.class).getRemainData(), Uint16.class);
    }

    public static Uint32 decodeUint32(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Uint32.class).getRemainData(), Uint32.class);
    }

    public static Uint64 decodeUint64(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Uint64.class).getRemainData(), Uint64.class);
    }


    public static Int8 decodeInt8(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Int8.class).getRemainData(), Int8.class);
    }

    public static Int16 decodeInt16(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Int16.class).getRemainData(), Int16.class);
    }

    public static Int32 decodeInt32(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Int32.class).getRemainData(), Int32.class);
    }

    public static Int64 decodeInt64(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Int64.class).getRemainData(), Int64.class);
    }

    public static Int128 decodeInt128(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Int128.class).getRemainData(), Int128.class);
    }

    public static Uint128 decodeUint128(String rawInput, int offset) {
        return decodeNumeric(getDataOffset(rawInput, offset, Uint128.class).getRemainData(), Uint128.class);
    }

    /**
     * Decodes two values written back to back, the first of type1 and the second of type2.
     */
    public static <T extends Type, R extends Type> Pair<T, R> decodePair(
            String input, int offset, Class<T> type1, Class<R> type2) {
        T first = decode(input, offset, type1);
        // The second value starts where the first one's cut ends, so getDataOffset measures type1
        // again at the same offset; a Uint32 first member moves the second start by 8 hex
        // characters.
        R second = decode(input, offset + getDataOffset(input, offset, type1).cutString.length(), type2);
        return new Pair<T, R>(first, second);
    }

    /**
     * Decodes a LEB128 count of pairs whose members are both of the given type; the value is the
     * list of Pair elements.
     */
    public static <T extends Type> Type decodePairDynamicArray(String input, int offset, Class<T> type) {
        DecodeNext decodeNext = new DecodeNext();
        byte[] headerLengthBytes = Leb128Utils.getInputHeaderLengthBytes(
                ByteUtils.hexStringToBytes(input.substring(offset)), decodeNext);
        // The prefix's hex length is twice its byte count, so offset now points at the first pair.
        offset += ByteUtils.toHexString(headerLengthBytes).length();
        List<Pair<T, T>> elements = new ArrayList<>();
        // Each pass decodes one pair and advances by both members' cut lengths from getPairOffset;
        // with a count of zero the loop is skipped and an empty array named pair is returned.
        for (int i = 0; i < decodeNext.getHeaderLength(); i++) {
            elements.add(decodePair(input, offset, type, type));
            offset += getPairOffset(input, offset, type, type).cutString.length();
        }
        return elements.isEmpty() ? DynamicArray.empty("pair") : new DynamicArray<Pair<T, T>>(elements);
    }

    /**
     * Cuts one pair: cutString is the hex of both members.
     */
    public static <T extends Type, R extends Type> DecodeNext getPairOffset(
            String input, int offset, Class<T> type1, Class<R> type2) {
        // The second member is measured right after the first; headerLength stays 0 and remainData
        // is the whole input from offset, so only cutString carries the measurement.
        String firstCut = getDataOffset(input, offset, type1).cutString;
        String secondCut = getDataOffset(input, offset + firstCut.length(), type2).cutString;
        DecodeNext decodeNext = new DecodeNext(0, input.substring(offset));
        decodeNext.setCutString(firstCut + secondCut);
        return decodeNext;
    }

    /**
     * Cuts a LEB128-counted array whose elements each carry their own length (strings, bytes,
     * identities) or, with pairs true, whose elements are pairs of the given member type:
     * cutString is the hex of the count and of every element.
     */
    public static <T extends Type> DecodeNext getDynamicItemArrayOffset(
            String input, int offset, Class<T> type, boolean pairs) {
        DecodeNext decodeNext = new DecodeNext();
        byte[] headerLengthBytes = Leb128Utils.getInputHeaderLengthBytes(
                ByteUtils.hexStringToBytes(input.substring(offset)), decodeNext);
        // end runs in hex characters, first past the count prefix, then past each element's cut,
        // so the final substring spans the prefix and every element while headerLength keeps the
        // element count.
        int end = offset + ByteUtils.toHexString(headerLengthBytes).length();
        for (int i = 0; i < decodeNext.getHeaderLength(); i++) {
            end += (pairs ? getPairOffset(input, end, type, type) : getDataOffset(input, end, type)).cutString.length();
        }
        decodeNext.setRemainData(input.substring(offset));
        decodeNext.setCutString(input.substring(offset, end));
        return decodeNext;
    }

    public static Bool decodeBool(String rawInput, int offset) {
        String input = rawInput.substring(offset);
        byte[] inputBytes = ByteUtils.hexStringToBytes(input);
        byte[] boolBytes = new byte[1];
        // Only the first byte at offset is read; the value is true only when it equals 1, so any
        // other byte gives false.
        boolBytes[0] = inputBytes[0];
        input = ByteUtils.toHexString(boolBytes);
        BigInteger numericValue = Numeric.toBigInt(input);
        boolean value = numericValue.equals(BigInteger.ONE);
        return new Bool(value);
    }

    public static Float32 decodeFloat32(String rawInput, int offset) {
        String input = rawInput.substring(offset);
        byte[] inputBytes = ByteUtils.hexStringToBytes(input);
        int bits = 0;
        // Byte 0 is the low byte; each shifted byte is masked so sign extension of negative bytes
        // cannot set higher bits. Example: 00 00 80 3F gives bits 0x3F800000, which is 1.0f. Fewer
        // than four bytes after offset throw an ArrayIndexOutOfBoundsException.
        bits |= (int) (inputBytes[0] & 0xFF) | (int) (inputBytes[1] << 8 & 0xFF00) | (int) (inputBytes[2] << 16 & 0xFF0000) | (int) (inputBytes[3] << 24 & 0xFF000000);

        float value = Float.intBitsToFloat(bits);
        return new Float32(value);
    }

    public static Float64 decodeFloat64(String rawInput, int offset) {
        String input = rawInput.substring(offset);
        byte[] inputBytes = ByteUtils.hexStringToBytes(input);
        long bits = 0;
        // Same little-endian assembly over eight bytes, with long masks keeping each byte in its
        // own eight-bit slot.
        bits |= (long) inputBytes[0] & 0xFF | (long) inputBytes[1] << 8 & 0xFF00 | (long) inputBytes[2] << 16 & 0xFF0000 | (long) inputBytes[3] << 24 & 0xFF000000L | (long) inputBytes[4] << 32 & 0xFF00000000L | (long) inputBytes[5] << 40 & 0xFF0000000000L | (long) inputBytes[6] << 48 & 0xFF000000000000L | (long) inputBytes[7] << 56 & 0xFF00000000000000L;

        double realValue = Double.longBitsToDouble(bits);
        return new Float64(realValue);
    }

    public static DynamicBytes decodeDynamicBytes(String input, final int offset) {
        // Bytes.class has a unit width of 1, so the LEB128 prefix is a byte count and remainData
        // is just the payload hex after it.
        byte[] bytes = Numeric.hexStringToByteArray(getDataArrayOffset(input, offset, Bytes.class).getRemainData());
        return new DynamicBytes(bytes);
    }

    public static WASMString decodeWasmString(String input, final int offset) {
        DynamicBytes dynamicBytesResult = decodeDynamicBytes(input, offset);
        byte[] bytes = dynamicBytesResult.getValue();
        return new WASMString(bytes);
    }

    public static Utf8String decodeUtf8String(String input, final int offset) {
        DynamicBytes dynamicBytesResult = decodeDynamicBytes(input, offset);
        byte[] bytes = dynamicBytesResult.getValue();
        return new Utf8String(new String(bytes, StandardCharsets.UTF_8));
    }

    public static <T extends Type> Type decodeUintAndIntDynamicArray(String input, final int offset, Class<T> type) {
        // getDataArrayOffset reads the count and takes count times the element width of payload;
        // decodeDynamicArray then slices it. Example for Uint16: 02 0100 0200 gives count 2 and
        // elements 1 and 2.
        return decodeDynamicArray(getDataArrayOffset(input, offset, type).remainData, getDataArrayOffset(input, offset, type).headerLength, type);
    }

    public static Type decodeBoolDynamicArray(String input, final int offset) {
        return decodeDynamicArray(getDataArrayOffset(input, offset, Bool.class).remainData, getDataArrayOffset(input, offset, Bool.class).headerLength, Bool.class);
    }

    public static <T extends Type> T decodeDynamicArrayForDynamicItemLength(
            String input, int offset, Class<T> type) {
        DynamicArrayInterface<T> dynamicArrayInterface = new DynamicArrayInterface<T>() {
            @Override
            public T apply(List<T> elements, String typeName) {
                if (elements.isEmpty()) {
                    return (T) DynamicArray.empty(typeName);
                } else {
                    return (T) new DynamicArray<T>(elements);
                }
            }
        };
        List<T> elements = new ArrayList<>();
        DecodeNext decodeNext = new DecodeNext();
        // These elements carry their own lengths, so the payload size cannot be computed up front
        // and is walked element by element instead.
        byte[] dataSource = ByteUtils.hexStringToBytes(input.substring(offset));
        byte[] headerLengthBytes = Leb128Utils.getInputHeaderLengthBytes(dataSource, decodeNext);

        if (ArrayUtils.isEmpty(headerLengthBytes)) {
            return dynamicArrayInterface.apply(elements, Utils.getSimpleTypeName(type));
        }
        int headerLength = decodeNext.getHeaderLength();
        int availableLength = dataSource.length - headerLengthBytes.length;
        // A negative count, or one larger than the bytes left after the prefix, is rejected before
        // any element is read.
        if (headerLength < 0 || headerLength > availableLength) {
            throw new IndexOutOfBoundsException(
                    "element count " + headerLength + " exceeds available length " + availableLength);
        }

        offset += ByteUtils.toHexString(headerLengthBytes).length();
        for (int i = 0; i < headerLength; i++) {
            elements.add(decode(input, offset, type));
            // getDataOffset measures the element just decoded so the offset moves past its prefix
            // and payload.
            offset += getDataOffset(input, offset, type).cutString.length();
        }

        return dynamicArrayInterface.apply(elements, Utils.getSimpleTypeName(type));
    }

    private static <T extends Type> T decode(
            String input, final int offset, Class<T> type) {

        // Numeric types are checked first; decodeNumeric takes no offset, so the input is cut at
        // offset before the call. Array types and any unlisted class throw
        // UnsupportedOperationException.
        if (AbstractNumericType.class.isAssignableFrom(type)) {
            return (T) decodeNumeric(input.substring(offset), (Class) type);
        } else if (Float32.class.isAssignableFrom(type)) {
            return (T) decodeFloat32(input, offset);
        } else if (Float64.class.isAssignableFrom(type)) {
            return (T) decodeFloat64(input, offset);
        } else if (Bool.class.isAssignableFrom(type)) {
            return (T) decodeBool(input, offset);
        } else if (Bytes.class.isAssignableFrom(type)) {
            return (T) decodeBytes(input, offset, (Class) type);
        } else if (DynamicBytes.class.isAssignableFrom(type)) {
            return (T) decodeDynamicBytes(input, offset);
        } else if (WASMString.class.isAssignableFrom(type)) {
            return (T) decodeWasmString(input, offset);
        } else if (Utf8String.class.isAssignableFrom(type)) {
            return (T) decodeUtf8String(input, offset);
        } else if (AbstractArray.class.isAssignableFrom(type)) {
            throw new UnsupportedOperationException("AbstractArray types must be wrapped in a Type");
        } else {
            throw new UnsupportedOperationException("Type cannot be encoded: " + type.getClass());
        }
    }

    public static <T extends Type> int getClassSingleByteLength(Class<T> type) {
        return getClassSingleByteLength(type, "");
    }

    public static <T extends Type> int getClassSingleByteLength(
            Class<T> type, String input) {
        // Width of one unit of the type: a length-prefixed type (DynamicBytes, Utf8String, Bytes,
        // WASMString) counts in single bytes, so a LEB128 count times this width gives the payload
        // size, while a number uses its full width, e.g. 8 for Uint64. Float32 and Float64 return
        // at once, and any other class leaves 0 and throws.
        int typeLengthAsBytes = 0;
        if (DynamicBytes.class.isAssignableFrom(type) || Utf8String.class.isAssignableFrom(type) || Bytes.class.isAssignableFrom(type) || WASMString.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 1;
        } else if (Bool.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 1;
        } else if (Uint8.class.isAssignableFrom(type) || Int8.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 1;
        } else if (Uint16.class.isAssignableFrom(type) || Int16.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 2;
        } else if (Uint32.class.isAssignableFrom(type) || Int32.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 4;
        } else if (Uint64.class.isAssignableFrom(type) || Int64.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 8;
        } else if (Uint128.class.isAssignableFrom(type) || Int128.class.isAssignableFrom(type)) {
            typeLengthAsBytes = 16;
        } else if (Float32.class.isAssignableFrom(type)) {
            return 4;
        } else if (Float64.class.isAssignableFrom(type)) {
            return 8;
        } else if (Utf8String.class.isAssignableFrom(type)) {
            return 0;
        }

        if (typeLengthAsBytes == 0) {
            throw new UnsupportedOperationException("unsupport number type exception.");
        }

        return typeLengthAsBytes;
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractNumericType> T decodeNumeric(String input, Class<T> type) {
        try {
            // The first width bytes of input are little-endian and are reversed into big-endian
            // order for BigInteger. Input shorter than the width throws from arraycopy, which the
            // catch does not cover.
            int typeLengthAsBytes = getClassSingleByteLength(type);

            byte[] inputByteArray = Numeric.hexStringToByteArray(input);

            byte[] currentDataArray = new byte[typeLengthAsBytes];
            System.arraycopy(inputByteArray, 0, currentDataArray, 0, typeLengthAsBytes);
            ArrayUtils.reverse(currentDataArray);

            // An extra leading byte sets BigInteger's sign: 0 for unsigned types, so a set top bit
            // stays positive, and 0xFF for signed types whose top bit is set. Examples: Int8 FF
            // becomes FF FF, which is -1; Uint8 FF becomes 00 FF, which is 255; Uint16 34 12
            // becomes 00 12 34, which is 4660.
            byte[] resultByteArray = new byte[typeLengthAsBytes + 1];
            if (Int8.class.isAssignableFrom(type) || Int16.class.isAssignableFrom(type) || Int32.class.isAssignableFrom(type) || Int64.class.isAssignableFrom(type) || Int128.class.isAssignableFrom(type)) {

                byte signNum = currentDataArray[0];
                signNum &= 0x80;

                if (signNum == 0) {
                    resultByteArray[0] = 0;
                } else {
                    resultByteArray[0] = (byte) 0xFF;
                }
            }
            System.arraycopy(currentDataArray, 0, resultByteArray, 1, typeLengthAsBytes);

            BigInteger numericValue = new BigInteger(resultByteArray);

            // Built through the type's public BigInteger constructor; reflection failures become
            // UnsupportedOperationException.
            Constructor<T> constructor = type.getConstructor(BigInteger.class);
            return constructor.newInstance(numericValue);
        } catch (NoSuchMethodException
                | SecurityException
                | InstantiationException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException e) {
            throw new UnsupportedOperationException(
                    "Unable to create instance of " + type.getName(), e);
        }
    }

    private static <T extends Type> T decodeDynamicArray(
            String input, final int arrayLength, Class<T> type
    ) {
        DynamicArrayInterface<T> dynamicArrayInterface = new DynamicArrayInterface<T>() {
            @Override
            public T apply(List<T> elements, String typeName) {
                if (elements.isEmpty()) {
                    return (T) DynamicArray.empty(typeName);
                } else {
                    return (T) new DynamicArray<T>(elements);
                }
            }
        };
        // arrayLength is the element count; a count of 0 gives an empty array named after the
        // element type.
        return decodeArrayElements(input, type, arrayLength, dynamicArrayInterface);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Type> T instantiateStaticArray(Class<T> type, List<T> elements) {
        // Prefers the type's public List constructor and falls back to a plain StaticArray when
        // reflection fails in any way.
        try {
            Class<List> listClass = List.class;
            Constructor<T> constructor = type.getConstructor(listClass);
            return constructor.newInstance(elements);
        } catch (ReflectiveOperationException e) {
            return (T) new StaticArray<T>(elements);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Type> T decodeArrayElements(
            String input, Class<T> type, int length, DynamicArrayInterface<T> dynamicArrayInterface) {
        int singleLength =
                getClassSingleByteLength(type);
        int currOffset = 0;
        if (AbstractArray.class.isAssignableFrom(type)) {
            throw new UnsupportedOperationException(
                    "Arrays of arrays are not currently supported for external functions, see"
                            + "http://solidity.readthedocs.io/en/develop/types.html#members");
        } else {
            // input is element payload with no prefix: element i is the singleLength bytes
            // starting at i * singleLength, each decoded from its own hex string at offset 0.
            // Payload shorter than length * singleLength throws from arraycopy.
            List<T> elements = new ArrayList<T>(length);

            T value;
            byte[] data = ByteUtils.hexStringToBytes(input);
            for (int i = 0; i < length; i++) {
                byte[] current = new byte[singleLength];
                System.arraycopy(data, (i * singleLength), current, 0, singleLength);

                value =
                        decode(
                                ByteUtils.toHexString(current),
                                0,
                                type);

                elements.add(value);
                currOffset += singleLength;
            }

            String typeName = Utils.getSimpleTypeName(type);
            return (T)
                    dynamicArrayInterface.apply(elements, typeName);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Bytes> T decodeBytes(String input, final int offset, Class<T> type) {
        try {
            // The byte count comes from the class name: Bytes32 splits on Bytes into an empty
            // string and 32, so 32 bytes, 64 hex characters, are read straight from offset with no
            // prefix. A name with no number after Bytes throws before anything is read.
            String simpleName = type.getSimpleName();
            String[] splitName = simpleName.split(Bytes.class.getSimpleName());
            int length = Integer.parseInt(splitName[1]);
            // no length for offset when it is fixed length for the bytes
            final int hexStringLength = length << 1;

            byte[] bytes = Numeric.hexStringToByteArray(input.substring(offset, offset + hexStringLength));

            return type.getConstructor(byte[].class).newInstance(new Object[]{bytes});

        } catch (NoSuchMethodException
                | SecurityException
                | InstantiationException
                | IllegalAccessException
                | IllegalArgumentException
                | InvocationTargetException e) {
            throw new UnsupportedOperationException(
                    "Unable to create instance of " + type.getName(), e);
        }
    }

    public static <T extends Type> DecodeNext getDataOffset(String input, int offset, Class<T> type) {
        // Length-prefixed types are measured by decodeLeb, so cutString covers prefix and payload
        // and remainData holds only the payload.
        if (DynamicBytes.class.isAssignableFrom(type) || Utf8String.class.isAssignableFrom(type) || WASMString.class.isAssignableFrom(type)) {
            input = input.substring(offset);
            return Leb128Utils.decodeLeb(input, type);
        }
        input = input.substring(offset);
        DecodeNext decodeNext = new DecodeNext(0, input);
        // For fixed widths remainData is everything from offset and cutString is one value's hex:
        // Uint32 cuts 8 characters, and a fixed Bytes subclass such as Bytes20 takes its 20 bytes,
        // 40 characters, from its class name.
        int typeLengthAsBytes = MyWasmTypeDecoder.getClassSingleByteLength(type, input);
        if (Bytes.class.isAssignableFrom(type) && type != Bytes.class) {
            typeLengthAsBytes = Integer.parseInt(type.getSimpleName().split(Bytes.class.getSimpleName())[1]);
        }
        String currentDataArray = input.substring(0, typeLengthAsBytes * 2);
        decodeNext.setCutString(currentDataArray);
        return decodeNext;
    }

    public static <T extends Type> DecodeNext getDataArrayOffset(String input, int offset, Class<T> type) {
        // Unlike getDataOffset, always reads a LEB128 count, even for fixed-width types, so the
        // type only sets how many bytes each counted unit takes.
        input = input.substring(offset);
        return Leb128Utils.decodeLeb(input, type);
    }

}
