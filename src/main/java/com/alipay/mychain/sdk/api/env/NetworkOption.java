/*
 * Holds the transport settings for a direct connection: target addresses, codec, network and
 * session modes, compression, message size, timeouts, heartbeat and reconnect retries, thread pool
 * sizing and reconnect backoff. It also holds nested link-optimization, load-balance and chain id
 * options. Every field except the address list has a default, and the nested options are new
 * objects for each instance. ClientEnv.build creates one and sets only its address list.
 */
package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.common.CodecType;
import com.alipay.mychain.sdk.common.NetworkType;
import com.alipay.mychain.sdk.common.SessionFlag;

import java.net.InetSocketAddress;
import java.util.List;

public class NetworkOption {

    /**
     * 必填写入地址列表
     */
    private List<InetSocketAddress> socketAddressList;

    /**
     *  设置编码格式，默认RLP
     */
    private CodecType codecType = CodecType.RLP;

    /**
     *  设置网络模式，默认TLS
     */
    private NetworkType networkType = NetworkType.TLS;

    /**
     *  设置session模式，默认SESSION_NONE
     */
    private SessionFlag sessionFlag = SessionFlag.SESSION_NONE;

    /**
     * 配置是否启用压缩，默认不启用
     */
    private Boolean enableCompress = false;

    /**
     * 配置需要进行压缩的消息大小条件，默认1024 bytes
     */
    private Integer compressSizeLimit = 1024;

    /**
     * 最大消息，默认16M
     */
    private Integer maxMessageSize = 16777216;

    /**
     * 连接超时,默认4000
     */
    private Integer connectTimeoutMs = 4000;

    /**
     * 心跳消息发送间隔,默认3000
     */
    private Integer heartbeatIntervalMs = 3000;

    /**
     * 心跳超时后，重试次数，默认3次
     */
    private Integer retryHeartbeatTimes = 3;

    /**
     * 连接超时后，重试次数，默认3次
     */
    private Integer retryConnectTimes = 3;

    /**
     * 编解码工作线程,默认4
     */
    private Integer coreThreadPoolSize = 4;

    /**
     * 编解码线程池队列大小，默认10000
     */
    private Integer threadPoolQueueSize = 10000;

    /**
     * 连接失败时候的退避延时，默认为0。单位是毫秒
     */
    private Integer connectionRetryDelayMs = 0;

    /**
     * 连接失败最大允许的延时因子，默认5
     */
    private Integer maxConnectionRetryDelayFactor = 5;

    /**
     * 网络链路优化设置
     */
    private OptimalNetworkLinkOption optimalNetworkLinkOption = new OptimalNetworkLinkOption();

    /**
     *  负载均衡设置
     */
    private LoadBalanceOption loadBalanceOption = new LoadBalanceOption();

    /**
     * A no-arg ChainIdOption: the default 20-byte id with the explicit flag false. It is separate
     * from ClientEnv's own chainIdOption.
     */
    private ChainIdOption chainIdOption = new ChainIdOption();

    /**
     * Null until set, because this is the only field here without an initializer.
     */
    public List<InetSocketAddress> getSocketAddressList() {
        return socketAddressList;
    }

    /**
     * Stores the given list reference as is, without copying.
     */
    public void setSocketAddressList(List<InetSocketAddress> socketAddressList) {
        this.socketAddressList = socketAddressList;
    }

    public CodecType getCodecType() {
        return codecType;
    }

    public void setCodecType(CodecType codecType) {
        this.codecType = codecType;
    }

    public NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkType networkType) {
        this.networkType = networkType;
    }

    /**
     * Defaults to false. As a Boolean, a null passed to the setter is stored and returned
     * unchanged.
     */
    public Boolean getEnableCompress() {
        return enableCompress;
    }

    public void setEnableCompress(Boolean enableCompress) {
        this.enableCompress = enableCompress;
    }

    /**
     * Defaults to 1024 bytes, the size condition named in the field comment.
     */
    public Integer getCompressSizeLimit() {
        return compressSizeLimit;
    }

    public void setCompressSizeLimit(Integer compressSizeLimit) {
        this.compressSizeLimit = compressSizeLimit;
    }

    /**
     * Defaults to 16777216, which is 16 × 1024 × 1024 bytes, the 16M in the field comment.
     */
    public Integer getMaxMessageSize() {
        return maxMessageSize;
    }

    public void setMaxMessageSize(Integer maxMessageSize) {
        this.maxMessageSize = maxMessageSize;
    }

    /**
     * Defaults to 4000 ms; the setter stores any Integer, including null, without checking.
     */
    public Integer getConnectTimeoutMs() {
        return connectTimeoutMs;
    }

    public void setConnectTimeoutMs(Integer connectTimeoutMs) {
        this.connectTimeoutMs = connectTimeoutMs;
    }

    /**
     * Defaults to one heartbeat every 3000 ms.
     */
    public Integer getHeartbeatIntervalMs() {
        return heartbeatIntervalMs;
    }

    public void setHeartbeatIntervalMs(Integer heartbeatIntervalMs) {
        this.heartbeatIntervalMs = heartbeatIntervalMs;
    }

    /**
     * Defaults to 3 retries after a heartbeat timeout.
     */
    public Integer getRetryHeartbeatTimes() {
        return retryHeartbeatTimes;
    }

    public void setRetryHeartbeatTimes(Integer retryHeartbeatTimes) {
        this.retryHeartbeatTimes = retryHeartbeatTimes;
    }

    public Integer getRetryConnectTimes() {
        return retryConnectTimes;
    }

    public void setRetryConnectTimes(Integer retryConnectTimes) {
        this.retryConnectTimes = retryConnectTimes;
    }

    /**
     * Defaults to 4 codec worker threads.
     */
    public Integer getCoreThreadPoolSize() {
        return coreThreadPoolSize;
    }

    public void setCoreThreadPoolSize(Integer coreThreadPoolSize) {
        this.coreThreadPoolSize = coreThreadPoolSize;
    }

    /**
     * Defaults to a queue size of 10000 for the codec thread pool.
     */
    public Integer getThreadPoolQueueSize() {
        return threadPoolQueueSize;
    }

    public void setThreadPoolQueueSize(Integer threadPoolQueueSize) {
        this.threadPoolQueueSize = threadPoolQueueSize;
    }

    public SessionFlag getSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(SessionFlag sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    /**
     * This is a new object for each NetworkOption. Replacing it through the setter discards every
     * setting on the previous object.
     */
    public OptimalNetworkLinkOption getOptimalNetworkLinkOption() {
        return optimalNetworkLinkOption;
    }

    public void setOptimalNetworkLinkOption(OptimalNetworkLinkOption optimalNetworkLinkOption) {
        this.optimalNetworkLinkOption = optimalNetworkLinkOption;
    }

    /**
     * This is a new LoadBalanceOption for each instance, so load balancing stays off unless it is
     * enabled here.
     */
    public LoadBalanceOption getLoadBalanceOption() {
        return loadBalanceOption;
    }

    public void setLoadBalanceOption(LoadBalanceOption loadBalanceOption) {
        this.loadBalanceOption = loadBalanceOption;
    }

    public ChainIdOption getChainIdOption() {
        return chainIdOption;
    }

    public void setChainIdOption(ChainIdOption chainIdOption) {
        this.chainIdOption = chainIdOption;
    }

    /**
     * Defaults to 0 milliseconds of backoff delay after a failed connection.
     */
    public Integer getConnectionRetryDelayMs() {
        return connectionRetryDelayMs;
    }

    public void setConnectionRetryDelayMs(Integer connectionRetryDelayMs) {
        this.connectionRetryDelayMs = connectionRetryDelayMs;
    }

    /**
     * Defaults to 5 and is kept next to connectionRetryDelayMs as the maximum delay factor.
     */
    public Integer getMaxConnectionRetryDelayFactor() {
        return maxConnectionRetryDelayFactor;
    }

    public void setMaxConnectionRetryDelayFactor(Integer maxConnectionRetryDelayFactor) {
        this.maxConnectionRetryDelayFactor = maxConnectionRetryDelayFactor;
    }
}
