package com.alipay.mychain.sdk.vm.abi.datatype;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A Solidity struct, encoded as an ABI tuple of its members in order.
 */
public class Struct implements Type<List<Type>> {

    private final List<Type> value;

    public Struct(Type... values) {
        this(Arrays.asList(values));
    }

    public Struct(List<Type> values) {
        if (values == null) {
            throw new IllegalArgumentException("struct members must not be null");
        }
        this.value = Collections.unmodifiableList(new ArrayList<Type>(values));
    }

    @Override
    public List<Type> getValue() {
        return value;
    }

    @Override
    public String getTypeAsString() {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < value.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(value.get(i).getTypeAsString());
        }
        return sb.append(')').toString();
    }
}
