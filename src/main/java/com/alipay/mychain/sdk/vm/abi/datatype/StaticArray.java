package com.alipay.mychain.sdk.vm.abi.datatype;

import java.util.List;

/**
 * An array of fixed length; the length is part of the type and is not encoded.
 *
 * @param <T> the element type
 */
public class StaticArray<T extends Type> extends AbstractArray<T> {

    /**
     * The element count is the list size; getDataOffset never reads it from the input.
     */
    public StaticArray(List<T> values) {
        super(values);
    }
}
