package com.alipay.mychain.sdk.vm.utils;

import com.alipay.mychain.sdk.vm.abi.datatype.DynamicBytes;
import com.alipay.mychain.sdk.vm.abi.datatype.Int;
import com.alipay.mychain.sdk.vm.abi.datatype.Type;
import com.alipay.mychain.sdk.vm.abi.datatype.Uint;
import com.alipay.mychain.sdk.vm.abi.datatype.Utf8String;
import com.alipay.mychain.sdk.vm.abi.datatype.WASMString;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.ClassUtils;

/**
 * Helpers that turn plain Java values into contract ABI types.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Wraps each input value in the destination type through that type's one-argument public
     * constructor (a boxed parameter is preferred over a primitive one). A value that already is
     * of the destination type is kept. A null list gives an empty list.
     *
     * @throws IllegalArgumentException      for a null element, or a value the type rejects
     * @throws UnsupportedOperationException when the type has no constructor for the value
     */
    public static <T, R extends Type> List<R> typeMap(List<T> input, Class<R> destType) {
        List<R> result = new ArrayList<>();
        if (input == null) {
            return result;
        }
        for (T value : input) {
            result.add(toType(value, destType));
        }
        return result;
    }

    /**
     * @return the ABI name of a type class, for example "uint32", "bool", "string" or "bytes"
     */
    public static <T extends Type> String getSimpleTypeName(Class<T> type) {
        if (Utf8String.class.isAssignableFrom(type) || WASMString.class.isAssignableFrom(type)) {
            return "string";
        }
        if (DynamicBytes.class.isAssignableFrom(type)) {
            return "bytes";
        }
        if (Int.class.equals(type)) {
            return "int256";
        }
        if (Uint.class.equals(type)) {
            return "uint256";
        }
        return type.getSimpleName().toLowerCase(Locale.ROOT);
    }

    private static <R extends Type> R toType(Object value, Class<R> destType) {
        if (destType.isInstance(value)) {
            return destType.cast(value);
        }
        if (value == null) {
            throw new IllegalArgumentException("null element cannot become " + destType.getSimpleName());
        }
        Constructor<?> chosen = null;
        for (Constructor<?> constructor : destType.getConstructors()) {
            Class<?>[] parameterTypes = constructor.getParameterTypes();
            if (parameterTypes.length == 1
                && ClassUtils.primitiveToWrapper(parameterTypes[0]).isInstance(value)
                && (chosen == null || !parameterTypes[0].isPrimitive())) {
                chosen = constructor;
            }
        }
        if (chosen == null) {
            throw new UnsupportedOperationException(
                "cannot build " + destType.getSimpleName() + " from " + value.getClass().getSimpleName());
        }
        try {
            return destType.cast(chosen.newInstance(value));
        } catch (InvocationTargetException e) {
            // The type's own check failed (for example a bytes32 of the wrong length).
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new UnsupportedOperationException("cannot build " + destType.getSimpleName(), e.getCause());
        } catch (InstantiationException | IllegalAccessException e) {
            throw new UnsupportedOperationException("cannot build " + destType.getSimpleName(), e);
        }
    }
}
