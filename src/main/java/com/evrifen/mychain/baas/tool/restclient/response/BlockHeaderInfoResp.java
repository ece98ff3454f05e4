package com.evrifen.mychain.baas.tool.restclient.response;

import lombok.Data;

/**
 * Raw block header infos as the gateway returns them: the bytes decoded from Base64, meaningful
 * only when success is true.
 */
@Data
public class BlockHeaderInfoResp {

    private boolean success;

    private String code;

    /**
     * Already decoded bytes, not Base64 text, so callers parse them directly.
     */
    private byte[] rawData;
}
