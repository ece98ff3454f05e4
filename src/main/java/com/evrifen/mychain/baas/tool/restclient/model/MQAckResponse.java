package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * Result of acknowledging one MQ message, named by its receipt handle. The names keep the
 * underscores of the data service's JSON, as in {@link MQMessage}; error_code is 0 on success.
 */
@Data
public class MQAckResponse {

    private String receipt_handle;

    /**
     * Integer, not int, so an answer without error_code leaves null rather than 0.
     */
    private Integer error_code;

    private String error_message;
}
