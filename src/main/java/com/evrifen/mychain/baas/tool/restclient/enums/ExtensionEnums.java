package com.evrifen.mychain.baas.tool.restclient.enums;

import com.alipay.mychain.sdk.message.transaction.account.ConfidentialDepositDataRequest;

/**
 * Transaction extensions that the REST client adds to the transactions it builds. Each constant
 * gives the key and the value of one {@code Extension}.
 */
public enum ExtensionEnums {

    /**
     * Marks a deploy or update whose contract runs confidentially (in the TEE): the extension that
     * ConfidentialDepositDataRequest adds.
     */
    EXTENSION_CONFIDENTIAL_DEPOSIT(ConfidentialDepositDataRequest.EXTENSION_CONFIDENTIAL_DEPOSIT, new byte[] {1});

    private final int key;

    /**
     * getValue hands out this same array, so a caller writing into it changes the value for every
     * later use.
     */
    private final byte[] value;

    ExtensionEnums(int key, byte[] value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public byte[] getValue() {
        return value;
    }
}
