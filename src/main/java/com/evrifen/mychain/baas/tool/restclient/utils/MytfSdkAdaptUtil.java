/*
 * Sets a request's transaction gas through reflection. It first looks for a public setTxGas(long)
 * and then falls back to setTxGas(BigInteger), so it works with either SDK signature.
 */
package com.evrifen.mychain.baas.tool.restclient.utils;

import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;

import java.lang.reflect.Method;
import java.math.BigInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mytf sdk 适配
 *
 */
public class MytfSdkAdaptUtil {

    private static final Logger logger = LoggerFactory.getLogger(MytfSdkAdaptUtil.class);

    public static void setTxGas(AbstractTransactionRequest request, Long gas) {
        try {
            Method method;
            method = getMethod(request, "setTxGas", long.class);
            if (method != null) {
                // A null gas fails here, and so does BigInteger.valueOf in the fallback branch, so
                // callers must pass a value. The builders in this code default null to 0.
                method.invoke(request, gas);
            } else {
                // If neither setter exists, this lookup also returns null and the invoke throws,
                // which ends up as the RuntimeException below.
                method = getMethod(request, "setTxGas", BigInteger.class);
                method.invoke(request, BigInteger.valueOf(gas));
            }
        } catch (Exception e) {
            logger.warn("setTxGas exception:",e);
            // The original exception is logged and then dropped, so callers see only this message.
            throw new RuntimeException("fail to set tx gas");
        }
    }

    private static Method getMethod(Object obj, String name, Class<?>... parameterTypes) {
        try {
            // getMethod finds only public methods, including inherited ones. Any failure, not only
            // a missing method, yields null.
            return obj.getClass().getMethod(name, parameterTypes);
        } catch (Throwable e) {
            return null;
        }
    }
}
