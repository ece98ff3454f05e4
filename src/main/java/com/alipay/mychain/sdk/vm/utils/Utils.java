package com.alipay.mychain.sdk.vm.utils;

import com.alipay.mychain.sdk.utils.ReflectionUtil;
import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Int;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers that turn plain Java values into contract ABI types.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Wraps each input value in the destination type through that type's one-argument
     * constructor. A value that already is of the destination type is kept.
     */
    public static <T, R extends Type> List<R> typeMap(List<T> input, Class<R> destType) {
        List<R> result = new ArrayList<>();
        for (T value : input) {
            // Values already of destType pass through unchanged, so raw and wrapped values can be
            // mixed in one list.
            result.add(destType.isInstance(value) ? destType.cast(value)
                : ReflectionUtil.<R>newInstance(destType, value));
        }
        return result;
    }

    /**
     * @return the ABI name of a type class, for example "uint32", "bool", "string" or "bytes"
     */
    public static <T extends Type> String getSimpleTypeName(Class<T> type) {
        // Both string wrappers map to "string", so they are checked before the class-name
        // fallback.
        if (Utf8String.class.isAssignableFrom(type) || WASMString.class.isAssignableFrom(type)) {
            return "string";
        }
        if (DynamicBytes.class.isAssignableFrom(type)) {
            return "bytes";
        }
        // Only the exact Int and Uint classes match here; subclasses such as Uint32 fall through
        // to their lowercased simple name.
        if (Int.class.equals(type)) {
            return "int256";
        }
        if (Uint.class.equals(type)) {
            return "uint256";
        }
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }
}
