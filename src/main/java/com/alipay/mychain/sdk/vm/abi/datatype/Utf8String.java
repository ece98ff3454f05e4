package com.alipay.mychain.sdk.vm.abi.datatype;

/**
 * A text string, encoded as its UTF-8 bytes.
 */
public class Utf8String implements Type<String> {

    private final String value;

    public Utf8String(String value) {
        // The text is kept as given; decodeUtf8String builds it from UTF-8 bytes.
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
