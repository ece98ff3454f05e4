package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * What the client builds for one call: the transaction hash and the JSON body (signData) that goes
 * to the gateway as the request string. Unsigned payloads leave the hash empty or null.
 */
@Data
public class ClientParam {

    /**
     * 交易哈希（十六进制）
     */
    private String hash;

    /**
     * 请求体 JSON
     */
    private String signData;
}
