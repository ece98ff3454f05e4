package com.evrifen.mychain.baas.tool.restclient.request;

import java.util.List;

import lombok.Data;

/**
 * MQ消息确认请求
 *
 */
@Data
public class AckMQMessageRequest {
    /**
     * 流ID
     */
    private String streamId;
    /**
     * 网络
     */
    private String network = "_default";

    /**
     * 数据组
     */
    private String req_group;

    /**
     * 待确认消息的 receipt_handle 列表，作为 JSON 数组发送
     */
    private List<String> mqAckRequests;
}
