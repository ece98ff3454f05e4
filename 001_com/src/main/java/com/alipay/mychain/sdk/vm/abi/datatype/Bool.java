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
     * Boxed form, so that lists of Boolean can be mapped by reflection; null is rejected.
     */
    public Bool(Boolean value) {
        if (value == null) {
            throw new IllegalArgumentException("bool value must not be null");
        }
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }

    @Override
    public String getTypeAsString() {
        return "bool";
    }
}
