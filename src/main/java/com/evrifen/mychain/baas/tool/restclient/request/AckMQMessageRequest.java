package com.evrifen.mychain.baas.tool.restclient.request;

import java.util.List;

import lombok.Data;

/**
 * Request that acknowledges consumed MQ messages.
 *
 */
@Data
public class AckMQMessageRequest {
    /**
     * Stream id.
     */
    private String streamId;
    /**
     * Network.
     */
    private String network = "_default";

    /**
     * Consumer group.
     */
    private String req_group;

    /**
     * receipt_handle of each message to acknowledge, sent as a JSON array.
     */
    private List<String> mqAckRequests;
}
