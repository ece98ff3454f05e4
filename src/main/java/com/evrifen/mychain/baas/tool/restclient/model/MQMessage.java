/*
 * Lombok data holder for one queue message and its delivery metadata.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

@Data
public class MQMessage {

    private String message_id;

    private String message_body;

    private String receipt_handle;

    /**
     * Boxed Long fields stay null until set.
     */
    private Long publish_time;

    private Long first_consume_time;

    private Long next_consume_time;

    private Long consumed_times;

    private String tag;
}
