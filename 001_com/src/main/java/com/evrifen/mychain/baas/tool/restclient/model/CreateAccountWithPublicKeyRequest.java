/*
 * Groups baccount, publicKey and recoverKey for creating an account, made through the generated
 * builder.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class CreateAccountWithPublicKeyRequest {

    private String baccount;

    private String publicKey;

    private String recoverKey;
}
