package com.evrifen.mychain.rest.enums;

/**
 * How the key of a signing account is kept: on the client (Local), in a KMS, or by the BaaS
 * platform for a BaaS account. Callers compare name().
 */
public enum KeyManageTypeEnum {
    /**
     * kmType strings hold these names verbatim, so renaming a constant breaks matching.
     */
    Local, KMS, BaaSAccount
}
