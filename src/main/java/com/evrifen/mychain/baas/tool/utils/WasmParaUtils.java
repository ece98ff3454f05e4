/*
 * Turns contract call arguments from JSON into a WASMParameter and reads a contract's return
 * values out of a WASMOutput, both driven by WasmParaType names. On the way in, a signature or
 * type list is matched position by position against a JSON array, and each value is converted by
 * the case for its type and added in type order. On the way out, each return type takes the next
 * value from the output, and identities are turned into hex text. Both directions throw a
 * RuntimeException on a type name that WasmParaType does not know exactly.
 */
package com.evrifen.mychain.baas.tool.utils;

import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.alipay.mychain.sdk.vm.abi.datatype.Int128;
import com.alipay.mychain.sdk.vm.abi.datatype.Int16;
import com.alipay.mychain.sdk.vm.abi.datatype.Int32;
import com.alipay.mychain.sdk.vm.abi.datatype.Int64;
import com.alipay.mychain.sdk.vm.abi.datatype.Int8;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint128;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint16;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint32;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint64;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint8;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter and return value helpers for WASM contracts.
 * <p>
 * Type names are those of {@link WasmParaType}. Input values come from a JSON array in parameter
 * order: numbers for the integer and float types, true/false, text, hex text for identities and
 * Base64 text for bytes.
 */
public class WasmParaUtils {

    /**
     * Adds the values of a JSON array to a WASM parameter, typed by the method signature.
     *
     * @param wasmParameter   WASM parameter to add to
     * @param methodSignature method signature, for example "transfer(identity,uint64)"
     * @param inputJson       JSON array of the values, for example ["a1b2...",100]
     */
    public static void addParameter4Wasm(WASMParameter wasmParameter, String methodSignature, String inputJson) {
        // Everything after the first '(' with every ')' removed, as the deploy path does.
        String argStr = methodSignature.substring(methodSignature.indexOf('(') + 1).replace(")", "");
        // "init()" has no argument types, so the input is not read at all.
        if (argStr.length() == 0) {
            return;
        }
        // Types are not trimmed, so "a(identity, uint64)" yields " uint64", which fromName does
        // not match, and the call throws.
        addParameter4Wasm(wasmParameter, JSONArray.parseArray(inputJson), argStr.split(","));
    }

    /**
     * Adds the values of a JSON array to a WASM parameter in order, typed by the type list.
     *
     * @param wasmParameter WASM parameter to add to
     * @param inputParams   values, at least as many as types
     * @param types         parameter types
     */
    public static void addParameter4Wasm(WASMParameter wasmParameter, JSONArray inputParams, String[] types) {
        // The loop runs over the types, not the values, so JSON values past the last type are
        // ignored; value i always pairs with type i.
        for (int i = 0; i < types.length; i++) {
            WasmParaType type = WasmParaType.fromName(types[i]);
            if (type == null) {
                // Parameters of earlier types have already been added by this point, so a bad type
                // leaves wasmParameter partly filled.
                throw new RuntimeException("Unsupported function parameter type: " + types[i]);
            }
            switch (type) {
                case INT8:
                    // Integer types of every width read a BigInteger, so an int128 or uint128
                    // value larger than a long can be given as a plain JSON number.
                    wasmParameter.addInt8(inputParams.getBigInteger(i));
                    break;
                case INT16:
                    wasmParameter.addInt16(inputParams.getBigInteger(i));
                    break;
                case INT32:
                    wasmParameter.addInt32(inputParams.getBigInteger(i));
                    break;
                case INT64:
                    wasmParameter.addInt64(inputParams.getBigInteger(i));
                    break;
                case INT128:
                    wasmParameter.addInt128(inputParams.getBigInteger(i));
                    break;
                case UINT8:
                    wasmParameter.addUInt8(inputParams.getBigInteger(i));
                    break;
                case UINT16:
                    wasmParameter.addUInt16(inputParams.getBigInteger(i));
                    break;
                case UINT32:
                    wasmParameter.addUInt32(inputParams.getBigInteger(i));
                    break;
                case UINT64:
                    wasmParameter.addUInt64(inputParams.getBigInteger(i));
                    break;
                case UINT128:
                    wasmParameter.addUInt128(inputParams.getBigInteger(i));
                    break;
                case BOOL:
                    // getBooleanValue reads a JSON null as false rather than failing.
                    wasmParameter.addBool(inputParams.getBooleanValue(i));
                    break;
                case STRING:
                    wasmParameter.addString(inputParams.getString(i));
                    break;
                case BYTES:
                    // fastjson converts the JSON text into bytes here; per the class comment the
                    // text is Base64.
                    wasmParameter.addBytes(inputParams.getObject(i, byte[].class));
                    break;
                case IDENTITY:
                    // The JSON value is hex text that Identity parses, e.g. the "a1b2..." of the
                    // signature example.
                    wasmParameter.addIdentity(new Identity(inputParams.getString(i)));
                    break;
                case FLOAT32:
                    wasmParameter.addFloat32(inputParams.getFloatValue(i));
                    break;
                case FLOAT64:
                    wasmParameter.addFloat64(inputParams.getDoubleValue(i));
                    break;
                case INT8_ARRAY:
                    // Array types expect a nested JSON array at position i, e.g. [[1,2,3]] for
                    // "int8[]" gives the list 1, 2, 3.
                    wasmParameter.addInt8Array(bigIntegers(inputParams, i));
                    break;
                case INT16_ARRAY:
                    wasmParameter.addInt16Array(bigIntegers(inputParams, i));
                    break;
                case INT32_ARRAY:
                    wasmParameter.addInt32Array(bigIntegers(inputParams, i));
                    break;
                case INT64_ARRAY:
                    wasmParameter.addInt64Array(bigIntegers(inputParams, i));
                    break;
                case INT128_ARRAY:
                    wasmParameter.addInt128Array(bigIntegers(inputParams, i));
                    break;
                case UINT8_ARRAY:
                    wasmParameter.addUint8Array(bigIntegers(inputParams, i));
                    break;
                case UINT16_ARRAY:
                    wasmParameter.addUint16Array(bigIntegers(inputParams, i));
                    break;
                case UINT32_ARRAY:
                    wasmParameter.addUint32Array(bigIntegers(inputParams, i));
                    break;
                case UINT64_ARRAY:
                    wasmParameter.addUint64Array(bigIntegers(inputParams, i));
                    break;
                case UINT128_ARRAY:
                    wasmParameter.addUint128Array(bigIntegers(inputParams, i));
                    break;
                case BOOL_ARRAY:
                    wasmParameter.addBooleanArray(inputParams.getJSONArray(i).toJavaList(Boolean.class));
                    break;
                case STRING_ARRAY:
                    wasmParameter.addUtfStringArray(inputParams.getJSONArray(i).toJavaList(String.class));
                    break;
                case IDENTITY_ARRAY: {
                    // addIdentityArray takes raw byte arrays, so each hex text is parsed to an
                    // Identity and only its value bytes are kept.
                    List<byte[]> identities = new ArrayList<byte[]>();
                    for (String hex : inputParams.getJSONArray(i).toJavaList(String.class)) {
                        identities.add(new Identity(hex).getValue());
                    }
                    wasmParameter.addIdentityArray(identities);
                    break;
                }
                case FLOAT32_ARRAY:
                    // Each element of the nested array is converted to Float; FLOAT64_ARRAY below
                    // does the same with Double.
                    wasmParameter.addFloat32Array(inputParams.getJSONArray(i).toJavaList(Float.class));
                    break;
                case FLOAT64_ARRAY:
                    wasmParameter.addFloat64Array(inputParams.getJSONArray(i).toJavaList(Double.class));
                    break;
                default:
                    // VOID is a return type only.
                    throw new RuntimeException("Unsupported function parameter type: " + types[i]);
            }
        }
    }

    /**
     * Reads a WASM contract's return values in the order of the return types.
     * <p>
     * Identities come back as hex text; "void" reads nothing.
     *
     * @param wasmOutput  contract output
     * @param returnTypes return types
     * @return the values, in the order of the types
     */
    public static List<Object> getWasmReturnValues(WASMOutput wasmOutput, String[] returnTypes) {
        // The getters below take no position, so the types must come in the order the contract
        // wrote its values; a wrong type shifts every later read.
        List<Object> values = new ArrayList<Object>();
        for (String returnType : returnTypes) {
            WasmParaType type = WasmParaType.fromName(returnType);
            if (type == null) {
                // Values read before an unknown type are discarded with the exception.
                throw new RuntimeException("Unsupported function return type: " + returnType);
            }
            switch (type) {
                case INT8:
                    values.add(wasmOutput.getInt8());
                    break;
                case INT16:
                    values.add(wasmOutput.getInt16());
                    break;
                case INT32:
                    values.add(wasmOutput.getInt32());
                    break;
                case INT64:
                    values.add(wasmOutput.getInt64());
                    break;
                case INT128:
                    values.add(wasmOutput.getInt128());
                    break;
                case UINT8:
                    values.add(wasmOutput.getUint8());
                    break;
                case UINT16:
                    values.add(wasmOutput.getUint16());
                    break;
                case UINT32:
                    values.add(wasmOutput.getUint32());
                    break;
                case UINT64:
                    values.add(wasmOutput.getUint64());
                    break;
                case UINT128:
                    values.add(wasmOutput.getUint128());
                    break;
                case BOOL:
                    values.add(wasmOutput.getBoolean());
                    break;
                case STRING:
                    values.add(wasmOutput.getString());
                    break;
                case BYTES:
                    values.add(wasmOutput.getBytes());
                    break;
                case IDENTITY:
                    // An identity is encoded like bytes: a length prefix and its 32 bytes.
                    values.add(new Identity(wasmOutput.getBytes()).hexStrValue());
                    break;
                case FLOAT32:
                    values.add(wasmOutput.getFloat32());
                    break;
                case FLOAT64:
                    values.add(wasmOutput.getFloat64());
                    break;
                case INT8_ARRAY:
                    // The element class picks the width and signedness of the dynamic array being
                    // read; the same call serves all ten integer array types.
                    values.add(wasmOutput.getIntAndUintDynamicArray(Int8.class));
                    break;
                case INT16_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Int16.class));
                    break;
                case INT32_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Int32.class));
                    break;
                case INT64_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Int64.class));
                    break;
                case INT128_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Int128.class));
                    break;
                case UINT8_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Uint8.class));
                    break;
                case UINT16_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Uint16.class));
                    break;
                case UINT32_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Uint32.class));
                    break;
                case UINT64_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Uint64.class));
                    break;
                case UINT128_ARRAY:
                    values.add(wasmOutput.getIntAndUintDynamicArray(Uint128.class));
                    break;
                case BOOL_ARRAY:
                    values.add(wasmOutput.getBooleanDynamicArray());
                    break;
                case STRING_ARRAY:
                    values.add(wasmOutput.getStringDynamicArray());
                    break;
                case IDENTITY_ARRAY: {
                    List<String> identities = new ArrayList<String>();
                    // Identities in an array come back as Hash values and are turned into hex
                    // text, matching the single IDENTITY case.
                    for (Hash hash : wasmOutput.getIdentityDynamicArray()) {
                        identities.add(hash.hexStrValue());
                    }
                    values.add(identities);
                    break;
                }
                case FLOAT32_ARRAY:
                    values.add(wasmOutput.getFloat32Array());
                    break;
                case FLOAT64_ARRAY:
                    values.add(wasmOutput.getFloat64Array());
                    break;
                // VOID adds no element, so ["void"] gives an empty list and the result can be
                // shorter than returnTypes.
                case VOID:
                default:
                    break;
            }
        }
        // Each non-void type adds exactly one element, a whole list for array types.
        return values;
    }

    /**
     * Reads the nested JSON array at index and converts each element to BigInteger, for the
     * integer array cases.
     */
    private static List<BigInteger> bigIntegers(JSONArray inputParams, int index) {
        return inputParams.getJSONArray(index).toJavaList(BigInteger.class);
    }
}
