/*
 * Reads ABI-encoded contract return data held as a hex string, one value per call, using a cursor
 * that each getter moves forward. Every typed getter asks MyTypeDecoder to decode at the current
 * cursor, then advances the cursor by 64 hex characters, which is one 32-byte head word. Callers
 * must therefore read values in the same order the contract returned them. getObject takes a type
 * string instead of a fixed getter; for tuples and arrays it treats the head word as a byte
 * pointer and reads the body through a child reader. evmRevertDecoder uses the same reader on a
 * revert payload to get its message string.
 */
package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.MyTypeDecoder;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Int;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint;
import com.alipay.mychain.sdk.vm.utils.Numeric;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class EVMOutput extends VMOutput {

    /**
     * The only width getBytesN accepts; any other value throws.
     */
    private static final int MAX_N = 32;

    /**
     * MyChain contract call return results.
     */
    private String rawOutput;

    /**
     * The current parsed position.
     */
    private int offset = 0;

    /**
     * Leaves the hex unset, so setRawOutput must supply it before any getter runs.
     */
    public EVMOutput() {

    }

    /**
     * The given hex goes through Numeric.cleanHexPrefix before it is stored, and reading starts at
     * cursor 0.
     */
    public EVMOutput(String rawOutput) {
        rawOutput = Numeric.cleanHexPrefix(rawOutput);
        this.rawOutput = rawOutput;
    }

    /**
     * The cursor is counted in hex characters, so one step is 64 characters for 32 bytes, whatever
     * value is read.
     */
    public BigInteger getInt() {
        Type value = MyTypeDecoder.decodeInt(rawOutput, offset);
        offset += 64;

        return (BigInteger) value.getValue();
    }

    public BigInteger getUint() {
        Type value = MyTypeDecoder.decodeUint(rawOutput, offset);
        offset += 64;

        return (BigInteger) value.getValue();
    }

    public boolean getBoolean() {
        Type value = MyTypeDecoder.decodeBool(rawOutput, offset);
        offset += 64;

        return (Boolean) value.getValue();
    }

    /**
     * Reads one 32-byte word and wraps it as a Hash.
     */
    public Hash getIdentity() {
        Type value = MyTypeDecoder.decodeBytes32(rawOutput, offset);
        byte[] result = (byte[]) value.getValue();
        offset += 64;

        return new Hash(result);
    }

    /**
     * For dynamic values such as string and bytes, the cursor moves past the head word only, the
     * same as for fixed-size values.
     */
    public String getString() {
        Type value = MyTypeDecoder.decodeUtf8String(rawOutput, offset);
        offset += 64;

        return (String) value.getValue();
    }

    public byte[] getBytes() {
        Type value = MyTypeDecoder.decodeDynamicBytes(rawOutput, offset);
        offset += 64;

        return (byte[]) value.getValue();
    }

    public byte[] getBytes32() {
        Type value = MyTypeDecoder.decodeBytes32(rawOutput, offset);
        offset += 64;

        return (byte[]) value.getValue();
    }

    /**
     * Accepts only n of 32 and then reads exactly as getBytes32 does.
     */
    @Deprecated
    public byte[] getBytesN(int n) {
        if (n != MAX_N) {
            throw new IllegalArgumentException(" n must be 32");
        }
        Type value = MyTypeDecoder.decodeBytes32(rawOutput, offset);
        offset += 64;

        return (byte[]) value.getValue();
    }

    /**
     * Decodes through decodeStaticArray32 and unwraps each Bytes32 into its raw bytes; the cursor
     * moves one word.
     */
    public List<byte[]> getBytes32DynamicArray() {
        Type value = MyTypeDecoder.decodeStaticArray32(rawOutput, offset);
        List<Bytes32> values = (List<Bytes32>) value.getValue();

        List<byte[]> bytes32Array = new ArrayList<>();
        for (Bytes32 val : values) {
            bytes32Array.add(val.getValue());
        }
        offset += 64;

        return bytes32Array;
    }

    public List<byte[]> getBytesDynamicArray() {
        Type value = MyTypeDecoder.decodeDynamicBytesArray(rawOutput, offset);

        List<byte[]> bytesArray = new ArrayList<>();
        // A null result from the decoder gives an empty list, which is returned before the cursor
        // moves.
        if (value == null) {
            return bytesArray; // 返回空数组
        }

        List<DynamicBytes> values = (List<DynamicBytes>) value.getValue();
        for (DynamicBytes val : values) {
            bytesArray.add(val.getValue());
        }
        offset += 64;

        return bytesArray;
    }

    public List<BigInteger> getIntDynamicArray() {
        Type value = MyTypeDecoder.decodeIntDynamicArray(rawOutput, offset);
        List<Int> values = (List<Int>) value.getValue();

        List<BigInteger> bigs = new ArrayList<>();
        for (Int val : values) {
            bigs.add(val.getValue());
        }
        offset += 64;

        return bigs;
    }

    public List<BigInteger> getUintDynamicArray() {
        Type value = MyTypeDecoder.decodeUintDynamicArray(rawOutput, offset);
        List<Uint> values = (List<Uint>) value.getValue();

        List<BigInteger> bigs = new ArrayList<>();
        for (Uint val : values) {
            bigs.add(val.getValue());
        }
        offset += 64;

        return bigs;
    }

    public List<Boolean> getBooleanDynamicArray() {
        Type value = MyTypeDecoder.decodeBoolDynamicArray(rawOutput, offset);
        List<Bool> values = (List<Bool>) value.getValue();

        List<Boolean> bigs = new ArrayList<>();
        for (Bool val : values) {
            bigs.add(val.getValue());
        }
        offset += 64;

        return bigs;
    }

    /**
     * Same decode as getBytes32DynamicArray, but each element is wrapped as a Hash.
     */
    public List<Hash> getIdentityDynamicArray() {
        Type value = MyTypeDecoder.decodeStaticArray32(rawOutput, offset);
        List<Bytes32> values = (List<Bytes32>) value.getValue();

        List<Hash> identityArray = new ArrayList<>();
        for (Bytes32 val : values) {
            identityArray.add(new Hash(val.getValue()));
        }
        offset += 64;

        return identityArray;
    }

    /**
     * Type names are matched as Solidity-style strings: a parenthesised list is a tuple, a
     * trailing [] marks an array, and anything else is a scalar matched by prefix; unknown names
     * throw SDK_INVALID_PARAMETER.
     */
    public Object getObject(String cls) {
        if (cls.startsWith("(") && cls.endsWith(")")) {
            List<Object> res = new ArrayList<>();

            // The head word holds the tuple's byte offset from the start of this reader's hex.
            // Shifting left by one turns bytes into hex characters, so a value of 0x40 (64 bytes)
            // starts the child reader at character 128.
            String offsetPosition = rawOutput.substring(offset, offset + 64);
            int offsetValue =
                (MyTypeDecoder.decodeNumeric(offsetPosition, Uint.class).getValue()).intValue() << 1;
            EVMOutput evmOutput = new EVMOutput(rawOutput.substring(offsetValue));
            // Walks the type list between the outer parentheses and decodes each member in turn
            // with the child reader, so members are taken in order from the tuple's start, while
            // this reader gives up only the one head word.
            for (int i = 1; i < cls.length(); i++) {
                if (cls.charAt(i) == ')') {
                    break;
                }
                if (cls.charAt(i) == '(') {
                    // Finds the matching close parenthesis by counting nesting depth. For
                    // "(uint256,(bool,string))", starting at the inner "(", kth stops at the first
                    // ")" seen at depth 0, which gives "(bool,string)".
                    int kth = i + 1, left_degree = 0;
                    boolean find = false;
                    for (; kth < cls.length(); ++kth) {
                        if (left_degree == 0 && cls.charAt(kth) == ')') {
                            find = true;
                            break;
                        }
                        if (cls.charAt(kth) == '(')
                            ++left_degree;
                        if (cls.charAt(kth) == ')')
                            --left_degree;
                    }
                    if (find) {
                        String typeString = cls.substring(i, kth + 1);
                        res.add(evmOutput.getObject(typeString));
                        // Setting i past the close, plus the loop's ++i, skips the next comma or
                        // the outer parenthesis.
                        i = kth + 1;
                    } else {
                        // An unbalanced nested tuple is rejected.
                        throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER);
                    }

                } else {
                    // A plain member runs up to the next comma or close parenthesis; i lands on
                    // that delimiter and the loop's ++i steps over it.
                    int kth = i;
                    for (; kth < cls.length(); ++kth) {
                        if (cls.charAt(kth) == ',' || cls.charAt(kth) == ')')
                            break;
                    }
                    String typeString = cls.substring(i, kth);
                    res.add(evmOutput.getObject(typeString));
                    i = kth;
                }
            }
            //update the offset
            offset += 64;
            return res;
        }

        if (cls.endsWith("[]")) { // an array, it looks like "bytes32[]"
            List<Object> res = new ArrayList<>();
            // once a complex type-array fetching starts, it tries to get all content of the array
            // so this method should be called only once for the current array
            String offsetPosition = rawOutput.substring(offset, offset + 64);
            int offsetValue =
                (MyTypeDecoder.decodeNumeric(offsetPosition, Uint.class).getValue()).intValue() << 1;
            // The word at the array's start holds its element count, and the elements begin one
            // word later. For example, a head value of 0x20 puts the count at characters 64 to
            // 128, and the child reader starts at character 128.
            String lengthValue = rawOutput.substring(offsetValue, offsetValue + 64);
            int length = (MyTypeDecoder.decodeNumeric(lengthValue, Uint.class).getValue()).intValue();

            // get the type of the current array-elements
            cls = cls.substring(0, cls.lastIndexOf("[]"));

            EVMOutput evmOutput = new EVMOutput(rawOutput.substring(offsetValue + 64));
            // Each element is decoded by recursing with the element type, so "uint256[][]" gives
            // nested lists.
            for (int i = 0; i < length; ++i) {
                res.add(evmOutput.getObject(cls)); // recursively get array elements
            }
            //update the offset
            offset += 64;
            return res;
        }

        // Order matters only where prefixes overlap: "uint..." does not start with "int", and the
        // exact "bytes" and "bytes32" checks come before the general bytes prefix.
        if (cls.startsWith("int")) {
            return getInt();
        }

        if (cls.startsWith("uint")) {
            return getUint();
        }

        if (cls.startsWith("bool")) {
            return getBoolean();
        }

        if (cls.startsWith("identity")) {
            return getIdentity();
        }

        if (cls.startsWith("string")) {
            return getString();
        }

        if ("bytes".equals(cls)) {
            return getBytes();
        }

        if ("bytes32".equals(cls)) {
            return getBytes32();
        }

        // Any other bytesN name is read as a full 32-byte word.
        if (cls.startsWith("bytes")) {
            return getBytes32();
        }

        throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER);
    }

    /**
     * EVM revert return format: bytes4(keccak256('Error(string)')) + abi.encode('xxxx')
     */
    public static String evmRevertDecoder(byte[] input) {
        // Rejects null, anything shorter than the 4-byte selector, and payloads over 1 MiB (1024 *
        // 1024 bytes).
        if (null == input || input.length < 4 || input.length > 1024 * 1024) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER);
        }

        // Drops the selector; for example, 100 bytes of input leave 96, which are read as an ABI
        // string starting at cursor 0.
        byte[] content = new byte[input.length - 4];
        System.arraycopy(input, 4, content, 0, content.length);

        // for revert output , only the return string will decode.
        EVMOutput vmOutput = new EVMOutput(ByteUtils.toHexString(content));
        return vmOutput.getString();
    }

    public String getRawOutput() {
        return rawOutput;
    }

    /**
     * Stores the hex as given, with no prefix stripping and no cursor reset.
     */
    @Override
    public void setRawOutput(String rawOutput) {
        this.rawOutput = rawOutput;
    }
}
