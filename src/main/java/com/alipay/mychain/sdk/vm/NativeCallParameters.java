package com.alipay.mychain.sdk.vm;

import com.alipay.mychain.sdk.common.Parameters;

/**
 * Call data for a native (precompiled) contract; the caller builds the bytes, usually an RLP
 * list of the method name and its arguments.
 */
public class NativeCallParameters implements Parameters {

    private byte[] data;

    public NativeCallParameters() {
    }

    @Override
    public byte[] getData() {
        // Returns the stored array as it is, and null until setData has been called.
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
