package com.alipay.mychain.sdk.utils;

import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Reflection helpers used to build messages and crypto objects by class.
 */
public class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * Creates an instance through the first declared constructor (public or not) whose parameter
     * types accept the given arguments. A null argument matches any parameter type.
     *
     * @param clazz the class to build
     * @param args  the constructor arguments
     * @param <T>   the result type
     * @return the new instance
     */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Class<?> clazz, Object... args) {
        // getDeclaredConstructors returns constructors in no particular order, so when several
        // match, which one is used is not fixed.
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (!matches(constructor.getParameterTypes(), args)) {
                continue;
            }
            try {
                // Needed to call private or package-private constructors.
                constructor.setAccessible(true);
                // An exception thrown inside the constructor arrives wrapped in
                // InvocationTargetException and is rethrown as OTHERS.
                return (T) constructor.newInstance(args);
            } catch (Exception e) {
                throw new MychainSdkException(ErrorCode.OTHERS,
                        "cannot create " + clazz.getName() + ": " + e, e);
            }
        }
        throw new MychainSdkException(ErrorCode.OTHERS,
                "no constructor of " + clazz.getName() + " matches " + args.length + " argument(s)");
    }

    /**
     * Sets a field, declared on the object's class or any superclass, bypassing access checks.
     *
     * @param target    the object
     * @param fieldName the field name
     * @param value     the new value
     */
    public static void setFieldValue(Object target, String fieldName, Object value) {
        // The search runs from the object's own class upward, so a field that hides a superclass
        // field of the same name is the one set.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            Field field;
            try {
                field = c.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                // A class without the field is skipped, and the search goes on to its superclass.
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
            // isInstance is false for primitive types, so a non-null argument never matches an int
            // or long parameter.
            if (args[i] != null && !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
