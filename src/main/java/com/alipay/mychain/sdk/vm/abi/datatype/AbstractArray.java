package com.alipay.mychain.sdk.vm.abi.datatype;

import java.util.List;

/**
 * Base of the array types.
 *
 * @param <T> the element type
 */
public abstract class AbstractArray<T extends Type> implements Type<List<T>> {

    private final List<T> value;

    protected AbstractArray(List<T> value) {
        // The list is not copied, so later changes to it show through getValue.
        this.value = value;
    }

    @Override
    public List<T> getValue() {
        return value;
    }
}
