package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * Base of the byte string types, fixed-size (Bytes) and dynamic (DynamicBytes).
 */
public abstract class BytesType implements Type<byte[]> {

    private final byte[] value;

    protected BytesType(byte[] value) {
        // The array is not copied; getValue returns this same array.
        this.value = value;
    }

    @Override
    public byte[] getValue() {
        return value;
    }
}
