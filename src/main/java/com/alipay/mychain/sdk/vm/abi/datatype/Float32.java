package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A 32-bit IEEE 754 float (WASM only).
 */
public class Float32 implements Type<Float> {

    private final float value;

    public Float32(float value) {
        this.value = value;
    }

    /**
     * Boxed form, so that lists of Float can be mapped by reflection.
     */
    public Float32(Float value) {
        // A null Float throws NullPointerException when it is unboxed here.
        this.value = value;
    }

    @Override
    public Float getValue() {
        return value;
    }
}
