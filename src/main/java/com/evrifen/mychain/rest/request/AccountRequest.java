/*
 * Holds one account value for a query request; Lombok @Data adds equals, hashCode and toString,
 * keeping these hand-written accessors.
 */
package com.evrifen.mychain.rest.request;

import lombok.Data;

/**
 * AccountRequest
 *
 */
@Data
public class AccountRequest {

    /**
     * 账户信息
     */
    private String queryAccount;

    public String getQueryAccount() {
        return queryAccount;
    }

    public void setQueryAccount(String queryAccount) {
        this.queryAccount = queryAccount;
    }

}
