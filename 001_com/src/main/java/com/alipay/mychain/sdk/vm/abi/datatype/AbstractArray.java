package com.alipay.mychain.sdk.vm.abi.datatype;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the array types. The element type name comes from the first element, or is given
 * explicitly for an empty array.
 *
 * @param <T> the element type
 */
public abstract class AbstractArray<T extends Type> implements Type<List<T>> {

    private final List<T> value;

    private final String elementTypeName;

    protected AbstractArray(String elementTypeName, List<T> value) {
        if (value == null) {
            throw new IllegalArgumentException("array value must not be null");
        }
        this.value = Collections.unmodifiableList(new ArrayList<T>(value));
        if (elementTypeName == null) {
            elementTypeName = value.isEmpty() ? "" : value.get(0).getTypeAsString();
        }
        this.elementTypeName = elementTypeName;
    }

    @Override
    public List<T> getValue() {
        return value;
    }

    /**
     * @return the ABI type name of one element
     */
    protected String getElementTypeName() {
        return elementTypeName;
    }
}
