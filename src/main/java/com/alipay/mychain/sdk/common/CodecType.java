package com.alipay.mychain.sdk.common;

/**
 * How messages are encoded on the wire.
 */
public enum CodecType {

    /**
     * Each message is its Message.toRlp() bytes.
     */
    RLP
}
