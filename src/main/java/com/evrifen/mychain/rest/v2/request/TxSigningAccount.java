package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * Account that signs a transaction: how its key is kept (a KeyManageTypeEnum name), the account
 * name and the key id (empty for Local).
 */
@Data
public class TxSigningAccount {

    /**
     * Must equal a KeyManageTypeEnum constant name exactly, case included.
     */
    private String kmType;

    private String account;

    private String keyId;
}
