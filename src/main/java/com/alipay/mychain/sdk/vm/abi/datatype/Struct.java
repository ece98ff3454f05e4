package com.alipay.mychain.sdk.vm.abi.datatype;

import java.util.Arrays;
import java.util.List;

/**
 * A Solidity struct, encoded as an ABI tuple of its members in order.
 */
public class Struct implements Type<List<Type>> {

    private final List<Type> value;

    public Struct(Type... values) {
        // Arrays.asList keeps members in argument order and has a fixed size, so members cannot be
        // added or removed.
        this.value = Arrays.asList(values);
    }

    @Override
    public List<Type> getValue() {
        return value;
    }
}
