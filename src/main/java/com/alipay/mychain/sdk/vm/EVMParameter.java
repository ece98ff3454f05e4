/*
 * Builds call data for an EVM contract call or deployment by collecting typed ABI values in the
 * order the add methods are called. Each add wraps its argument in the matching ABI type and
 * returns this, so calls can be chained. getEncodedData encodes the values as constructor
 * arguments when no method signature is set. Otherwise it puts the method id derived from the
 * signature in front of them. getData turns that hex into bytes.
 */
package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.MyFunctionEncoder;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicArray;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Int256;
import com.alipay.mychain.sdk.vm.abi.datatype.Struct;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint256;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.utils.Utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * EVM contract call parameters
 */
public class EVMParameter implements Parameters {

    /**
     * Required length in bytes for addBytes32 and addBytesN.
     */
    private static final int MAX_N = 32;

    /**
     * user contract call
     * EVM method parameter format: "transfer(uint256,string)"
     */
    private String methodSignature;

    /**
     * contract call parameters
     */
    private final List<Type> inputParameters = new ArrayList<>();

    public EVMParameter() {

    }

    /**
     * Values are encoded in the order they are added, so that order has to follow the signature's
     * parameter list.
     */
    public EVMParameter(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    /**
     * Always encoded as Int256, a 256-bit signed type; addUint likewise always uses Uint256.
     */
    public EVMParameter addInt(BigInteger value) {
        inputParameters.add(new Int256(value));
        return this;
    }

    public EVMParameter addUint(BigInteger value) {
        inputParameters.add(new Uint256(value));
        return this;
    }

    public EVMParameter addBool(boolean value) {
        inputParameters.add(new Bool(value));
        return this;
    }

    /**
     * Delegates to addBytes32, so the hash value must be exactly 32 bytes or an
     * IllegalArgumentException is thrown.
     */
    public EVMParameter addIdentity(Hash hash) {
        addBytes32(hash.getValue());
        return this;
    }

    public EVMParameter addString(String value) {
        inputParameters.add(new Utf8String(value));
        return this;
    }

    public EVMParameter addBytes(byte[] value) {
        inputParameters.add(new DynamicBytes(value));
        return this;
    }

    /**
     * Null and any length other than 32 are rejected before anything is added, so a failed call
     * leaves the list unchanged.
     */
    public EVMParameter addBytes32(byte[] value) {
        if (null == value) {
            throw new IllegalArgumentException(" value length must not be null");
        }
        if (value.length != MAX_N) {
            throw new IllegalArgumentException(" value length must be 32");
        }

        inputParameters.add(new Bytes32(value));
        return this;
    }

    /**
     * Same checks and result as addBytes32.
     */
    @Deprecated
    public EVMParameter addBytesN(byte[] value) {
        if (null == value) {
            throw new IllegalArgumentException(" value length must not be null");
        }
        if (value.length != MAX_N) {
            throw new IllegalArgumentException(" value length must be 32");
        }
        inputParameters.add(new Bytes32(value));
        return this;
    }

    /**
     * Unlike the other list adders, this one rejects a null or empty list up front.
     */
    public EVMParameter addBytes32Array(List<byte[]> bytes32Array) {
        if (CollectionUtils.isEmpty(bytes32Array)) {
            throw new IllegalArgumentException(" bytes32 array must not be null or empty");
        }
        inputParameters.add(new DynamicArray(Utils.typeMap(bytes32Array, Bytes32.class)));
        return this;
    }

    public EVMParameter addIntArray(List<BigInteger> intValues) {
        inputParameters.add(new DynamicArray(Utils.typeMap(intValues, Int256.class)));
        return this;
    }

    public EVMParameter addUintArray(List<BigInteger> uIntValues) {
        inputParameters.add(new DynamicArray(Utils.typeMap(uIntValues, Uint256.class)));
        return this;
    }

    public EVMParameter addBooleanArray(List<Boolean> booleans) {
        inputParameters.add(new DynamicArray(Utils.typeMap(booleans, Bool.class)));
        return this;
    }

    /**
     * Elements are mapped to Bytes32 through Utils.typeMap, the same as in addBytes32Array, but
     * without the empty-list check.
     */
    public EVMParameter addIdentityArray(List<byte[]> identities) {
        inputParameters.add(new DynamicArray(Utils.typeMap(identities, Bytes32.class)));
        return this;
    }

    /**
     * Prebuilt arrays and structs are appended as given, for element types that have no typed
     * adder here.
     */
    public EVMParameter addArray(DynamicArray array) {
        inputParameters.add(array);
        return this;
    }

    public EVMParameter addStruct(Struct struct) {
        inputParameters.add(struct);
        return this;
    }
    /**
     * StringUtils.isEmpty treats both null and "" as no signature, which selects constructor
     * encoding with no method id.
     */
    public String getEncodedData() {

        if (StringUtils.isEmpty(methodSignature)) {
            return MyFunctionEncoder.encodeConstructor(inputParameters);
        }

        // The method id goes first in the builder, and encodeParameters appends the encoded values
        // after it.
        String methodId = MyFunctionEncoder.buildMethodId(methodSignature);

        StringBuilder result = new StringBuilder();
        result.append(methodId);

        return MyFunctionEncoder.encodeParameters(inputParameters, result);
    }

    public String getMethodSignature() {
        return methodSignature;
    }

    public void setMethodSignature(String methodSignature) {
        this.methodSignature = methodSignature;
    }

    /**
     * Same encoding as getEncodedData, converted from hex to bytes.
     */
    @Override
    public byte[] getData() {
        return ByteUtils.hexStringToBytes(getEncodedData());
    }
}
