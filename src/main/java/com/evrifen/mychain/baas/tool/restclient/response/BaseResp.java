package com.evrifen.mychain.baas.tool.restclient.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer of the gateway's chain calls. code "200" means done, "202" an expired token and codes
 * starting with "5" a server error worth retrying; data carries the payload or the error text.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BaseResp {

    private boolean success;

    /**
     * Kept as text, so compare it with equals against "200" or "202", never as a number.
     */
    private String code;

    private String data;
}
