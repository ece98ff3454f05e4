package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * Identifies a caller's request: a trace id and a group id, both optional.
 */
@Data
public class ApplicationReqInfo {

    /**
     * Trace id; a locally signed transaction carries it in an extension.
     */
    private String traceId;

    /**
     * Group id.
     */
    private String groupId;
}
