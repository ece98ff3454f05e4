package com.evrifen.mychain.baas.tool.restclient.request;

import lombok.Data;

/**
 * MQ消息消费请求
 *
 */
@Data
public class ConsumeMQMessageRequest {
    /**
     * 流ID
     */
    private String streamId;
    /**
     * 网络
     */
    private String network = "_default";


    /**
     * 获取消息数
     */
    private Integer req_numOfMessages = 5;
    /**
     * 超时等待时间
     */
    private Integer req_waitSeconds = 5;
    /**
     * 标识
     */
    private String req_identity;
    /**
     * 锁定秒数
     */
    private Integer req_lockSeconds;
    /**
     * 数据组
     */
    private String req_group;
}
