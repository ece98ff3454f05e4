package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A 64-bit IEEE 754 float (WASM only).
 */
public class Float64 implements Type<Double> {

    private final double value;

    public Float64(double value) {
        this.value = value;
    }

    /**
     * Boxed form, so that lists of Double can be mapped by reflection.
     */
    public Float64(Double value) {
        // A null Double throws NullPointerException when it is unboxed here.
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }
}
