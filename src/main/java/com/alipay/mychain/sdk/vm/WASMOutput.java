/*
 * Reads typed values one after another from a hex-encoded WASM contract output. Each typed getter
 * decodes a value at the shared read position `offset` through MyWasmTypeDecoder and then moves
 * `offset` past the hex segment that held it. Calls must therefore follow the order and types in
 * which the contract wrote its results, because each read starts where the last one stopped. The
 * array getters unwrap decoded Type wrappers into plain Java values. The float getters move the
 * position by fixed character counts instead of asking the decoder.
 */
package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Float32;
import com.alipay.mychain.sdk.vm.abi.datatype.Float64;
import com.alipay.mychain.sdk.vm.abi.datatype.Int128;
import com.alipay.mychain.sdk.vm.abi.datatype.Int16;
import com.alipay.mychain.sdk.vm.abi.datatype.Int32;
import com.alipay.mychain.sdk.vm.abi.datatype.Int64;
import com.alipay.mychain.sdk.vm.abi.datatype.Int8;
import com.alipay.mychain.sdk.vm.abi.datatype.Pair;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint128;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint16;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint32;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint64;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint8;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;
import com.alipay.mychain.sdk.vm.utils.Numeric;
import com.alipay.mychain.sdk.vm.wasm.MyWasmTypeDecoder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class WASMOutput extends VMOutput {

    //对应的真正的data的部分
    private String rawOutput;

    //在data中的读取位置
    private int offset = 0;

    /**
     * Leaves rawOutput null, so setRawOutput must be called before any getter. Unlike the other
     * constructor, setRawOutput stores the string as given, without stripping a hex prefix.
     */
    public WASMOutput() {

    }

    public WASMOutput(String rawOutput) {
        // Strips a leading hex prefix so that offset 0 points at the first data character. All
        // offsets in this class count hex characters, not bytes.
        this.rawOutput = Numeric.cleanHexPrefix(rawOutput);
    }

    /**
     * Decodes at the current offset first. It then asks getDataOffset to cut out the segment the
     * same value occupies, starting from the same old offset, and adds that segment's length.
     * Advancing before decoding would make both calls read the next value instead. The other
     * integer getters, and the bool, string and bytes getters, follow this pattern with their own
     * type class.
     */
    public BigInteger getInt8() {
        Type result = MyWasmTypeDecoder.decodeInt8(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Int8.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getInt16() {
        Type result = MyWasmTypeDecoder.decodeInt16(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Int16.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getInt32() {
        Type result = MyWasmTypeDecoder.decodeInt32(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Int32.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getInt64() {
        Type result = MyWasmTypeDecoder.decodeInt64(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Int64.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getInt128() {
        Type result = MyWasmTypeDecoder.decodeInt128(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Int128.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getUint8() {
        Type result = MyWasmTypeDecoder.decodeUint8(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Uint8.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getUint16() {
        Type result = MyWasmTypeDecoder.decodeUint16(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Uint16.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getUint32() {
        Type result = MyWasmTypeDecoder.decodeUint32(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Uint32.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getUint64() {
        Type result = MyWasmTypeDecoder.decodeUint64(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Uint64.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    public BigInteger getUint128() {
        Type result = MyWasmTypeDecoder.decodeUint128(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Uint128.class).getCutString().length();
        return (BigInteger) result.getValue();
    }

    /**
     * The decoded value is cast to Boolean and unboxed. A null value would throw here instead of
     * returning false.
     */
    public boolean getBoolean() {
        Type result = MyWasmTypeDecoder.decodeBool(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Bool.class).getCutString().length();
        return (Boolean) result.getValue();
    }

    /**
     * Strings have variable length, so the advance comes from the measured segment rather than a
     * constant. A longer string moves the offset further.
     */
    public String getString() {
        Type result = MyWasmTypeDecoder.decodeUtf8String(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, Utf8String.class).getCutString().length();
        return (String) result.getValue();
    }

    public byte[] getBytes() {
        Type result = MyWasmTypeDecoder.decodeDynamicBytes(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, DynamicBytes.class).getCutString().length();
        return (byte[]) result.getValue();
    }

    /**
     * Same layout handling as getBytes, but it decodes through the WASMString type. It still
     * returns the raw bytes, not a Java String.
     */
    public byte[] getWasmString() {
        Type result = MyWasmTypeDecoder.decodeWasmString(rawOutput, offset);
        offset += MyWasmTypeDecoder.getDataOffset(rawOutput, offset, WASMString.class).getCutString().length();
        return (byte[]) result.getValue();
    }

    /**
     * The position moves by a fixed 8 hex characters, which equals the 4 bytes of a float32. The
     * decoder is not asked for the segment length here.
     */
    public float getFloat32() {
        Type result = MyWasmTypeDecoder.decodeFloat32(rawOutput, offset);
        offset += 8;
        return (Float) result.getValue();
    }

    /**
     * The position moves by a fixed 16 hex characters, which equals the 8 bytes of a float64.
     */
    public double getFloat64() {
        Type result = MyWasmTypeDecoder.decodeFloat64(rawOutput, offset);
        offset += 16;
        return (Double) result.getValue();
    }


    /**
     * clazz picks the element type for both decoding and measuring. Each element's value is cast
     * to BigInteger, so clazz must be an integer type such as Int32 or Uint64, or the loop throws
     * ClassCastException. An encoded empty array yields an empty list, and the offset still
     * advances past its segment.
     */
    public <T extends Type> List<BigInteger> getIntAndUintDynamicArray(Class<T> clazz) {
        Type result = MyWasmTypeDecoder.decodeUintAndIntDynamicArray(rawOutput, offset, clazz);
        List<T> values = (List<T>) result.getValue();
        List<BigInteger> bigs = new ArrayList<>();
        for (T val : values) {
            bigs.add((BigInteger) val.getValue());
        }
        // The whole array segment is measured from the old offset, which the loop never changes.
        // One advance therefore skips every element at once.
        offset += MyWasmTypeDecoder.getDataArrayOffset(rawOutput, offset, clazz).getCutString().length();
        return bigs;
    }

    public List<Boolean> getBooleanDynamicArray() {
        Type result = MyWasmTypeDecoder.decodeBoolDynamicArray(rawOutput, offset);
        List<Bool> values = (List<Bool>) result.getValue();
        List<Boolean> bigs = new ArrayList<>();
        for (Bool val : values) {
            bigs.add(val.getValue());
        }
        offset += MyWasmTypeDecoder.getDataArrayOffset(rawOutput, offset, Bool.class).getCutString().length();
        return bigs;
    }

    /**
     * Items can differ in length, so decoding uses the dynamic-item decoder. Measuring uses
     * getDynamicItemArrayOffset with false, while the pair array below passes true.
     */
    public List<String> getStringDynamicArray() {
        Type result = MyWasmTypeDecoder.decodeDynamicArrayForDynamicItemLength(rawOutput, offset, Utf8String.class);
        List<Utf8String> values = (List<Utf8String>) result.getValue();
        List<String> stringList = new ArrayList<>();
        for (Utf8String val : values) {
            stringList.add(val.getValue());
        }
        offset += MyWasmTypeDecoder.getDynamicItemArrayOffset(rawOutput, offset, Utf8String.class, false).getCutString().length();
        return stringList;
    }

    /**
     * Returns the decoded WASMString wrappers as they are. Callers read the bytes from each
     * element themselves.
     */
    public List<WASMString> getWasmStringDynamicArray() {
        Type result = MyWasmTypeDecoder.decodeDynamicArrayForDynamicItemLength(rawOutput, offset, WASMString.class);
        offset += MyWasmTypeDecoder.getDynamicItemArrayOffset(rawOutput, offset, WASMString.class, false).getCutString().length();
        return (List<WASMString>) result.getValue();
    }

    /**
     * Decodes the same layout as getWasmStringDynamicArray, then wraps each element's bytes in a
     * Hash. The Hash constructor gets whatever length was encoded.
     */
    public List<Hash> getIdentityDynamicArray() {
        Type result = MyWasmTypeDecoder.decodeDynamicArrayForDynamicItemLength(rawOutput, offset, WASMString.class);
        List<WASMString> values = (List<WASMString>) result.getValue();
        List<Hash> identityArray = new ArrayList<>();
        for (WASMString val : values) {
            identityArray.add(new Hash(val.getValue()));
        }
        offset += MyWasmTypeDecoder.getDynamicItemArrayOffset(rawOutput, offset, WASMString.class, false).getCutString().length();
        return identityArray;
    }

    /**
     * R and P are not checked against the data. The cast is unchecked, so a wrong type argument
     * only fails later, when an element of a pair is used.
     */
    public <T extends Type, R extends Type, P extends Type> List<Pair<R, P>> getPairDynamicArray(Class<T> clazz) {
        Type result = MyWasmTypeDecoder.decodePairDynamicArray(rawOutput, offset, clazz);
        List<T> values = (List<T>) result.getValue();
        List<Pair<R, P>> pairs = new ArrayList<>();
        for (T val : values) {
            pairs.add((Pair<R, P>) val.getValue());
        }
        offset += MyWasmTypeDecoder.getDynamicItemArrayOffset(rawOutput, offset, clazz, true).getCutString().length();
        return pairs;
    }

    /**
     * The decoder returns a Pair directly, so nothing is unwrapped. The advance is measured with
     * both classes, because the segment length depends on both halves.
     */
    public <T extends Type, R extends Type> Pair<T, R> getPair(Class<T> clazz1, Class<R> clazz2) {
        Pair<T, R> result = MyWasmTypeDecoder.decodePair(rawOutput, offset, clazz1, clazz2);
        offset += MyWasmTypeDecoder.getPairOffset(rawOutput, offset, clazz1, clazz2).getCutString().length();
        return result;
    }

    /**
     * Float arrays are decoded with the dynamic-item decoder but measured with getDataArrayOffset,
     * the same call the fixed-width integer arrays use.
     */
    public List<Float> getFloat32Array() {
        Type result = MyWasmTypeDecoder.decodeDynamicArrayForDynamicItemLength(rawOutput, offset, Float32.class);
        List<Float32> values = (List<Float32>) result.getValue();
        List<Float> realValues = new ArrayList<>();
        for (Float32 val : values) {
            realValues.add(val.getValue());
        }
        offset += MyWasmTypeDecoder.getDataArrayOffset(rawOutput, offset, Float32.class).getCutString().length();
        return realValues;
    }

    public List<Double> getFloat64Array() {
        Type result = MyWasmTypeDecoder.decodeDynamicArrayForDynamicItemLength(rawOutput, offset, Float64.class);
        List<Float64> values = (List<Float64>) result.getValue();
        List<Double> realValues = new ArrayList<>();
        for (Float64 val : values) {
            realValues.add(val.getValue());
        }
        offset += MyWasmTypeDecoder.getDataArrayOffset(rawOutput, offset, Float64.class).getCutString().length();
        return realValues;
    }

    /**
     * Returns the text as stored. When the string constructor was used, this is the text without
     * its hex prefix.
     */
    public String getRawOutput() {
        return rawOutput;
    }

    /**
     * Replaces the data but does not reset offset. Reading a new output on a reused instance
     * continues from the old position, not from 0.
     */
    @Override
    public void setRawOutput(String rawOutput) {
        this.rawOutput = rawOutput;
    }


}
