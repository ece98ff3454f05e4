package com.alipay.mychain.sdk.utils;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Reflection helpers used to build messages and crypto objects by class.
 */
public class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Creates an instance through the first declared constructor (public or not) whose parameter
     * types accept the given arguments. A null argument matches any reference type.
     *
     * @param clazz the class to build
     * @param args  the constructor arguments
     * @param <T>   the result type
     * @return the new instance
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<?> clazz, Object... args) {
        if (clazz == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "class is null");
        }
        Object[] actual = args == null ? new Object[0] : args;
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (!matches(constructor.getParameterTypes(), actual)) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                return (T) constructor.newInstance(actual);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause() == null ? e : e.getCause();
                if (cause instanceof MychainSdkException) {
                    throw (MychainSdkException) cause;
                }
                throw new MychainSdkException(ErrorCode.OTHERS,
                        "constructor of " + clazz.getName() + " failed: " + cause, cause);
            } catch (Exception e) {
                throw new MychainSdkException(ErrorCode.OTHERS,
                        "cannot create " + clazz.getName() + ": " + e, e);
            }
        }
        throw new MychainSdkException(ErrorCode.OTHERS,
                "no constructor of " + clazz.getName() + " matches " + actual.length + " argument(s)");
    }

    /**
     * Sets a field, declared on the object's class or any superclass, bypassing access checks.
     *
     * @param target    the object
     * @param fieldName the field name
     * @param value     the new value
     */
    public static void setFieldValue(Object target, String fieldName, Object value) {
        if (target == null || fieldName == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "target and field name are required");
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (Exception e) {
                throw new MychainSdkException(ErrorCode.OTHERS,
                        "cannot set field " + fieldName + " of " + target.getClass().getName() + ": " + e, e);
            }
        }
        throw new MychainSdkException(ErrorCode.OTHERS,
                "no field " + fieldName + " in " + target.getClass().getName());
    }

    private static boolean matches(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> type = wrap(types[i]);
            if (args[i] == null) {
                if (types[i].isPrimitive()) {
                    return false;
                }
            } else if (!type.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        return Double.class;
    }
}
