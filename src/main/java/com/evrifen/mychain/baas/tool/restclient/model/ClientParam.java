package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * What the client builds for one call: the transaction hash and the JSON body (signData) that goes
 * to the gateway as the request string. Unsigned payloads leave the hash empty or null.
 */
@Data
public class ClientParam {

    /**
     * Transaction hash (hex).
     */
    private String hash;

    /**
     * Request body as JSON.
     */
    private String signData;
}
