package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * One contract ABI value, as encoded into call data or decoded from call output.
 *
 * @param <T> the Java type of the wrapped value
 */
public interface Type<T> {

    /**
     * @return the wrapped value
     */
    T getValue();
}
