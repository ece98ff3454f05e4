/*
 * Lombok data holder, built by builder or either constructor, carrying an access id, biz id, token
 * and CCCS tenant id.
 */
package com.evrifen.mychain.baas.tool.restclient.cccs;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CccsAdminRequest {
     /**
      * Public, unlike the other fields, so it can be read directly as well as through the
      * generated accessors.
      */
     public String accessId;//放蚂蚁的accessKey

    private String bizId;//蚂蚁的Bizid

    private String token;//蚂蚁的token

    private String cccsTenantId;//CCCS租户id
}
