package com.alipay.mychain.sdk.vm.abi.datatype;

import java.math.BigInteger;

/**
 * A 8-bit unsigned integer.
 */
public class Uint8 extends Uint {

    public Uint8(BigInteger value) {
        // MyWasmTypeDecoder reads 1 byte for this type, with no sign extension.
        super(8, value);
    }
}
