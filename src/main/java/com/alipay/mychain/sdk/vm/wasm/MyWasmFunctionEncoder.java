package com.alipay.mychain.sdk.vm.wasm;

import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;

import java.util.List;

/**
 * Encodes WASM call data as hex text: the method id followed by each parameter in the
 * MyWasmTypeEncoder layout (little-endian numbers, LEB128 length prefixes), with no padding.
 */
public final class MyWasmFunctionEncoder {

    private MyWasmFunctionEncoder() {
    }

    /**
     * @param methodName the plain method name, for example "transfer"
     * @return the name encoded as a WASM string: LEB128 byte count, then the UTF-8 bytes
     */
    public static String buildMethodId(String methodName) {
        // The id is the plain name rather than a hash: "transfer" gives the LEB128 count 08, then
        // its eight UTF-8 bytes.
        return MyWasmTypeEncoder.encode(new Utf8String(methodName));
    }

    /**
     * @return the parameters encoded one after another, with no method id
     */
    public static String encodeConstructor(List<Type> parameters) {
        // Constructor data has no method id, so it starts with the first parameter.
        return encodeParameters(parameters, new StringBuilder());
    }

    /**
     * Appends the encoded parameters to the given prefix (usually the method id).
     *
     * @return the whole text of the builder
     */
    public static String encodeParameters(List<Type> parameters, StringBuilder prefixWithMethodId) {
        for (Type parameter : parameters) {
            // Parameters are joined in list order with no separators, so the decoder has to read
            // them back in that same order.
            prefixWithMethodId.append(MyWasmTypeEncoder.encode(parameter));
        }
        return prefixWithMethodId.toString();
    }
}
