package com.evrifen.mychain.baas.tool.restclient.enums;

/**
 * Transaction extensions that the REST client adds to the transactions it builds. Each constant
 * gives the key and the value of one {@code Extension}.
 */
public enum ExtensionEnums {

    /**
     * Marks a deploy or update whose contract runs confidentially (in the TEE). The trace id
     * extension uses key 0x22b8 and the anchor data extension key 2, so this one takes key 3.
     */
    EXTENSION_CONFIDENTIAL_DEPOSIT(3, new byte[] {1});

    private final int key;

    private final byte[] value;

    ExtensionEnums(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    /**
     * Returns a copy, so a caller cannot change the constant's value.
     */
    public byte[] getValue() {
        return value.clone();
    }
}
