/*
 * Lombok @Data bean holding a single queryAccount string.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

@Data
public class AccountRequest
{
    private String queryAccount;
}
