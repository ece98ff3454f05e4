package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.abi.datatype.Bool;
import com.alipay.mychain.sdk.vm.abi.datatype.Bytes32;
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
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint128;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint16;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint32;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint64;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint8;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;
import com.alipay.mychain.sdk.vm.utils.Utils;
import com.alipay.mychain.sdk.vm.wasm.MyWasmFunctionEncoder;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the input for a WASM contract: a method call when methodSignature is set, a deployment
 * otherwise. Arguments are encoded in the order the add methods were called, and each add returns
 * this so calls can be chained.
 */
public class WASMParameter implements Parameters {

	// 方法签名
	private String methodSignature;

	// 输入参数
	private final List<Type> inputParameters = new ArrayList<>();

	public WASMParameter() {
	}

	/**
	 * @param methodSignature 方法签名
	 */
	public WASMParameter(String methodSignature) {
		// A null or empty signature makes getEncodedData produce deployment input instead of a
		// method call.
		this.methodSignature = methodSignature;
	}

	/**
	 * Add a int8 and char param
	 * 
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addInt8(BigInteger value) {
		inputParameters.add(new Int8(value));
		return this;
	}

	/**
	 * Add a int16 and short param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addInt16(BigInteger value) {
		inputParameters.add(new Int16(value));
		return this;
	}

	/**
	 * Add a int32 and int param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addInt32(BigInteger value) {
		inputParameters.add(new Int32(value));
		return this;
	}

	/**
	 * Add a int64 and long param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addInt64(BigInteger value) {
		inputParameters.add(new Int64(value));
		return this;
	}

	/**
	 * Add a int128 param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addInt128(BigInteger value) {
		inputParameters.add(new Int128(value));
		return this;
	}

	/**
	 * Add a uint8 and unsigned char param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addUInt8(BigInteger value) {
		inputParameters.add(new Uint8(value));
		return this;
	}

	/**
	 * Add a uint16 and unsigned short param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addUInt16(BigInteger value) {
		inputParameters.add(new Uint16(value));
		return this;
	}

	/**
	 * Add a uint32 and unsigned int param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addUInt32(BigInteger value) {
		inputParameters.add(new Uint32(value));
		return this;
	}

	/**
	 * Add a uint64 and unsigned long param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addUInt64(BigInteger value) {
		inputParameters.add(new Uint64(value));
		return this;
	}

	/**
	 * Add a uint128 param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addUInt128(BigInteger value) {
		inputParameters.add(new Uint128(value));
		return this;
	}

	/**
	 * Add a bool param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addBool(boolean value) {
		inputParameters.add(new Bool(value));
		return this;
	}

	/**
	 * Add a string param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addString(String value) {
		inputParameters.add(new Utf8String(value));
		return this;
	}

	/**
	 * Add a string param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addWASMString(byte[] value) {
		inputParameters.add(new WASMString(value));
		return this;
	}

	/**
	 * Add an identity param
	 *
	 * @param hash value to be added
	 * @return this
	 */
	public WASMParameter addIdentity(Hash hash) {
		// Stored as a Bytes32 built from the hash's value; a null hash throws NullPointerException
		// here, when the argument is added.
		inputParameters.add(new Bytes32(hash.getValue()));
		return this;
	}

	/**
	 * Add a bytes param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addBytes(byte[] value) {
		inputParameters.add(new DynamicBytes(value));
		return this;
	}

	/**
	 * Add a float32 and float param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addFloat32(float value) {
		inputParameters.add(new Float32(value));
		return this;
	}

	/**
	 * Add a float64 and double param
	 *
	 * @param value value to be added
	 * @return this
	 */
	public WASMParameter addFloat64(double value) {
		inputParameters.add(new Float64(value));
		return this;
	}

	/**
	 * Add a float32 array and float array param
	 *
	 * @param values values to be added
	 * @return this
	 */
	public WASMParameter addFloat32Array(List<Float> values) {
		// Each element is wrapped in the given type by Utils.typeMap, and the whole list becomes
		// one DynamicArray argument; the other array adders follow the same pattern.
		inputParameters.add(new DynamicArray(Utils.typeMap(values, Float32.class)));
		return this;
	}

	/**
	 * Add a float64 array and double array param
	 *
	 * @param values values to be added
	 * @return this
	 */
	public WASMParameter addFloat64Array(List<Double> values) {
		inputParameters.add(new DynamicArray(Utils.typeMap(values, Float64.class)));
		return this;
	}

	/**
	 * Add a int8 array and signed char array param
	 *
	 * @param intValues values to be added
	 * @return this
	 */
	public WASMParameter addInt8Array(List<BigInteger> intValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(intValues, Int8.class)));
		return this;
	}

	/**
	 * Add a pair array param
	 *
	 * @param inputValues values to be added
	 * @return this
	 */
	public WASMParameter addPairArray(List<Pair<? extends Type, ? extends Type>> inputValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(inputValues, Pair.class)));
		return this;
	}

	/**
	 * Add a int16 array and signed short array param
	 *
	 * @param intValues values to be added
	 * @return this
	 */
	public WASMParameter addInt16Array(List<BigInteger> intValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(intValues, Int16.class)));
		return this;
	}

	/**
	 * Add a int32 array and signed int array param
	 *
	 * @param intValues values to be added
	 * @return this
	 */
	public WASMParameter addInt32Array(List<BigInteger> intValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(intValues, Int32.class)));
		return this;
	}

	/**
	 * Add a int64 array and signed long array param
	 *
	 * @param intValues values to be added
	 * @return this
	 */
	public WASMParameter addInt64Array(List<BigInteger> intValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(intValues, Int64.class)));
		return this;
	}

	/**
	 * Add a int128 array param
	 *
	 * @param intValues values to be added
	 * @return this
	 */
	public WASMParameter addInt128Array(List<BigInteger> intValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(intValues, Int128.class)));
		return this;
	}

	/**
	 * Add a uint8 array and unsigned char array param
	 *
	 * @param uIntValues values to be added
	 * @return this
	 */
	public WASMParameter addUint8Array(List<BigInteger> uIntValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(uIntValues, Uint8.class)));
		return this;
	}

	/**
	 * Add a uint16 array and unsigned short array param
	 *
	 * @param uIntValues values to be added
	 * @return this
	 */
	public WASMParameter addUint16Array(List<BigInteger> uIntValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(uIntValues, Uint16.class)));
		return this;
	}

	/**
	 * Add a uint32 array and unsigned int array param
	 *
	 * @param uIntValues values to be added
	 * @return this
	 */
	public WASMParameter addUint32Array(List<BigInteger> uIntValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(uIntValues, Uint32.class)));
		return this;
	}

	/**
	 * Add a uint64 array and unsigned long array param
	 *
	 * @param uIntValues values to be added
	 * @return this
	 */
	public WASMParameter addUint64Array(List<BigInteger> uIntValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(uIntValues, Uint64.class)));
		return this;
	}

	/**
	 * Add a uint128 array param
	 *
	 * @param uIntValues values to be added
	 * @return this
	 */
	public WASMParameter addUint128Array(List<BigInteger> uIntValues) {
		inputParameters.add(new DynamicArray(Utils.typeMap(uIntValues, Uint128.class)));
		return this;
	}

	/**
	 * Add a bool array param
	 *
	 * @param booleans values to be added
	 * @return this
	 */
	public WASMParameter addBooleanArray(List<Boolean> booleans) {
		inputParameters.add(new DynamicArray(Utils.typeMap(booleans, Bool.class)));
		return this;
	}

	/**
	 * Add a String array param
	 *
	 * @param strings values to be added
	 * @return this
	 */
	public WASMParameter addUtfStringArray(List<String> strings) {
		inputParameters.add(new DynamicArray(Utils.typeMap(strings, Utf8String.class)));
		return this;
	}

	/**
	 * Add a Identity array param
	 *
	 * @param identities values to be added
	 * @return this
	 */
	public WASMParameter addIdentityArray(List<byte[]> identities) {
		// Unlike addIdentity, identities arrive here as raw byte arrays, each wrapped as Bytes32.
		inputParameters.add(new DynamicArray(Utils.typeMap(identities, Bytes32.class)));
		return this;
	}

	/**
	 * Add a String array param
	 *
	 * @param strings values to be added
	 * @return this
	 */
	public WASMParameter addWASMStringArray(List<byte[]> strings) {
		inputParameters.add(new DynamicArray(Utils.typeMap(strings, WASMString.class)));
		return this;
	}

	/**
	 * Encoding wasm tx input
	 * 
	 * @return encoded data
	 */
	public String getEncodedData() {
		// StringUtils.isEmpty is true for both null and "", so either one selects constructor
		// encoding with no method id.
		if (StringUtils.isEmpty(methodSignature)) {
			// deploy
			if (inputParameters.isEmpty()) {
				// Deployment without arguments has no input data at all.
				return "";
			}
			return MyWasmFunctionEncoder.encodeConstructor(inputParameters);
		} else {
			// The method id is rebuilt from the signature on every call and always leads the
			// encoded data for a method call.
			String methodId = MyWasmFunctionEncoder.buildMethodId(methodSignature);
			if (inputParameters.isEmpty()) {
				// A call with no arguments is encoded as the method id alone.
				return methodId;
			} else {
				// Seeded with the method id so the encoded parameters come after it.
				StringBuilder result = new StringBuilder();
				result.append(methodId);
				return MyWasmFunctionEncoder.encodeParameters(inputParameters, result);
			}
		}
	}

	public String getMethodSignature() {
		return methodSignature;
	}

	/**
	 * Changing the signature switches the same argument list between call and deployment encoding;
	 * nothing is re-encoded until getEncodedData or getData runs.
	 */
	public void setMethodSignature(String methodSignature) {
		this.methodSignature = methodSignature;
	}

	@Override
	public byte[] getData() {
		// Encoding is redone on each call, so the bytes reflect every argument added so far; the
		// hex string from getEncodedData is what gets converted.
		return ByteUtils.hexStringToBytes(getEncodedData());
	}

}
