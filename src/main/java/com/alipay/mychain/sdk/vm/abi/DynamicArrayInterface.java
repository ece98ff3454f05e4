package com.alipay.mychain.sdk.vm.abi;

import com.alipay.mychain.sdk.vm.abi.datatype.Type;

import java.util.List;

/**
 * Builds the array value that a decoder returns from the decoded elements.
 *
 * @param <T> the element type
 */
public interface DynamicArrayInterface<T extends Type> {

    /**
     * @param elements the decoded elements, in order
     * @param typeName the ABI name of the element type, used when there are no elements
     * @return the array value
     */
    T apply(List<T> elements, String typeName);
}
