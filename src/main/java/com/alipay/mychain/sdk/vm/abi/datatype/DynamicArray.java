package com.alipay.mychain.sdk.vm.abi.datatype;

import java.util.ArrayList;
import java.util.List;

/**
 * An array whose length is encoded with it.
 *
 * @param <T> the element type
 */
public class DynamicArray<T extends Type> extends AbstractArray<T> {

    public DynamicArray(List<T> values) {
        super(values);
    }

    /**
     * @param typeName the ABI type name of the (absent) elements, for example "uint32"; an empty
     *                 array encodes the same whatever its element type
     * @return an empty array of that element type
     */
    public static <T extends Type> DynamicArray<T> empty(String typeName) {
        // typeName is not stored. Each call returns a new mutable list, so empty arrays share no
        // state.
        return new DynamicArray<T>(new ArrayList<T>());
    }
}
