package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A boolean value.
 */
public class Bool implements Type<Boolean> {

    private final boolean value;

    public Bool(boolean value) {
        this.value = value;
    }

    /**
     * Boxed form, so that lists of Boolean can be mapped by reflection.
     */
    public Bool(Boolean value) {
        // A null Boolean throws NullPointerException when it is unboxed here.
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }
}
