package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Handshake body: the access id, the millisecond time as decimal text and the signature of
 * accessId + time made with the access secret.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ShakeRequest {

    private String accessId;

    private String time;

    /**
     * Holds the signature of accessId + time made with the access secret, not the secret itself.
     */
    private String secret;
}
