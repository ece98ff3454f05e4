/*
 * Carries a Tapp install request: domain, region, Tapp id and version, an encryption flag and
 * install data, with Lombok builder, constructors and accessors.
 */
package com.evrifen.mychain.rest.mytf.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RestTappInstallRequest {
    private String domain;
    private String region;
    private String tappId;
    private Integer tappVersion;
    private Boolean ifEncrypt;
    private String installData;
}
