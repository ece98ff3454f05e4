/*
 * Lombok data holder that can be made through the builder, the no-arg constructor plus setters, or
 * the all-args constructor.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CreateAccountWithPublicKeyRequest {
    /**
     * The all-args constructor takes its parameters in this declaration order.
     */
    private String baccount;
    private String publicKey;
    private String recoverKey;
}
