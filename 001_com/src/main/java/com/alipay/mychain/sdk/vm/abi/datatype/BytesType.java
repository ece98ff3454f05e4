package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * Base of the byte string types, fixed-size (Bytes) and dynamic (DynamicBytes).
 */
public abstract class BytesType implements Type<byte[]> {

    private final byte[] value;

    private final String typeName;

    protected BytesType(byte[] value, String typeName) {
        if (value == null) {
            throw new IllegalArgumentException(typeName + " value must not be null");
        }
        this.value = value;
        this.typeName = typeName;
    }

    @Override
    public byte[] getValue() {
        return value;
    }

    @Override
    public String getTypeAsString() {
        return typeName;
    }
}
