package com.evrifen.mychain.rest.model;

import lombok.Data;

/**
 * How a tenant consumes a chain's messages from the message service: whether the service is open
 * and the stream, network and group to read from.
 */
@Data
public class MQConsumerConfig {

    /**
     * Together with bizId, this names whose consumer settings these are: one tenant on one chain.
     */
    private String tenantId;

    private String bizId;

    /**
     * Whether the message service is open.
     */
    private boolean open;

    private String network;

    private String streamId;

    private String group;
}
