package com.evrifen.mychain.rest.v2.request;

import lombok.Data;

/**
 * 调用方请求标识信息：请求追踪ID和群组ID，二者都可为空。
 */
@Data
public class ApplicationReqInfo {

    /**
     * 请求追踪ID，本地签名时写入交易扩展域
     */
    private String traceId;

    /**
     * 群组ID
     */
    private String groupId;
}
