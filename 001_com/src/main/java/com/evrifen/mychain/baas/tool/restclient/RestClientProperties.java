package com.evrifen.mychain.baas.tool.restclient;

import lombok.Data;

/**
 * Settings of a {@link RestClient}: where the gateway is, who the client is and which account signs
 * locally. A Spring application usually binds them from its configuration.
 */
@Data
public class RestClientProperties {

    /**
     * 网关地址，例如 http://127.0.0.1:8080，不以 "/" 结尾
     */
    private String restUrl;

    /**
     * 数据服务（MQ）地址；为空时使用默认地址
     */
    private String dataUrl;

    /**
     * 链ID
     */
    private String bizid;

    /**
     * 租户ID
     */
    private String tenantid;

    /**
     * 访问密钥ID
     */
    private String accessId;

    /**
     * 访问密钥：文件路径、类路径资源名或密钥原文，由 accessSecretType 决定
     */
    private String accessSecret;

    /**
     * "File" reads accessSecret from the file system, "Flat" takes it as the secret itself, and
     * anything else reads it like the default account key (see readFileFromExt).
     */
    private String accessSecretType;

    /**
     * 本地签名使用的默认账户名
     */
    private String defaultAccount;

    /**
     * 默认账户的加密 PKCS#8 私钥：文件路径或类路径资源名
     */
    private String defaultAccountKey;

    /**
     * 默认账户私钥的口令
     */
    private String defaultAccountPwd;

    /**
     * 托管签名（KMS 或 BaaS 账户）使用的账户名
     */
    private String account;

    /**
     * KMS 密钥ID；非空时默认签名方式为 KMS
     */
    private String kmsId;

    /**
     * BaaS 账户ID；kmsId 为空而 uid 非空时默认签名方式为 BaaSAccount
     */
    private String uid;

    /**
     * 可靠事件监听的基础间隔（毫秒），任务以其4倍间隔运行
     */
    private int listenInterval = 500;

    /**
     * 网关返回可重试错误时的最大尝试次数
     */
    private int retryMaxAttempts = 3;

    /**
     * true reads key files from the file system, false from the classpath.
     */
    private Boolean readFileFromExt = false;
}
