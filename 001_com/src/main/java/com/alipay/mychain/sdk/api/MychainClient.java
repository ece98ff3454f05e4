package com.alipay.mychain.sdk.api;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.api.service.AccountService;
import com.alipay.mychain.sdk.api.service.AdminService;
import com.alipay.mychain.sdk.api.service.ConfidentialService;
import com.alipay.mychain.sdk.api.service.ContractService;
import com.alipay.mychain.sdk.api.service.DetectService;
import com.alipay.mychain.sdk.api.service.EnvelopeService;
import com.alipay.mychain.sdk.api.service.EventService;
import com.alipay.mychain.sdk.api.service.MetricsTask;
import com.alipay.mychain.sdk.api.service.QueryService;
import com.alipay.mychain.sdk.api.service.ServiceManager;
import com.alipay.mychain.sdk.api.service.SpvService;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.network.MychainNetwork;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.task.TimerTaskManager;

/**
 * The SDK's start. init(ClientEnv) creates the timer task manager, connects the network to the
 * nodes of the env's NetworkOption, builds every service on it and starts the event and SPV
 * services; the get*Service methods hand the services out; shutDown stops them all again.
 * <pre>
 *     MychainClient client = new MychainClient();
 *     if (client.init(ClientEnv.build(addresses, sslOption, signerOption))) {
 *         QueryLastBlockResponse last = client.getQueryService().queryLastBlock();
 *         client.shutDown();
 *     }
 * </pre>
 */
public class MychainClient {

    private ClientEnv env;
    private TimerTaskManager timerTaskManager;
    private MychainNetwork network;
    private ServiceManager serviceManager;
    private MetricsTask metricsTask;
    private volatile boolean started;

    /**
     * Starts the client.
     *
     * @param env the settings
     * @return true when the client is connected and its services run; false when no node could be
     * reached or a service failed to start (the reason is logged through the env's logger)
     * @throws MychainSdkException SDK_INVALID_PARAMETER for settings that can never work, such as a
     *                             null env, no node address, or key material that can't be read
     */
    public synchronized boolean init(ClientEnv env) {
        if (started) {
            return true;
        }
        if (env == null) {
            MychainSdkException.throwInvalidParameters("client env is null");
        }
        if (env.getNetworkOption() == null || env.getRequestOption() == null || env.getLogger() == null) {
            MychainSdkException.throwInvalidParameters("client env needs a network option, a request option and a logger");
        }
        ILogger logger = env.getLogger();
        this.env = env;
        timerTaskManager = new TimerTaskManager();
        network = new MychainNetwork(env);
        boolean connected;
        try {
            connected = network.start();
        } catch (RuntimeException e) {
            timerTaskManager.shutdown();
            throw e;
        }
        if (!connected) {
            timerTaskManager.shutdown();
            logger.error("MychainClient: no node of {} could be reached", env.getNetworkOption().getSocketAddressList());
            return false;
        }
        timerTaskManager.startTimerTask();
        serviceManager = new ServiceManager(network, timerTaskManager, env);
        if (env.getMetricsOption() != null && env.getMetricsOption().isEnableMetrics()) {
            Integer interval = env.getMetricsOption().getInterval();
            metricsTask = new MetricsTask(interval == null || interval <= 0 ? 1000 : interval, TaskType.ALWAYS, logger);
            timerTaskManager.registerTask(metricsTask);
            network.setMetricsTask(metricsTask);
        }
        started = true;
        if (!serviceManager.startServices(this)) {
            logger.error("MychainClient: the services failed to start");
            shutDown();
            return false;
        }
        logger.info("MychainClient started, current node {}", network.getCurrentConnectionEndpoint());
        return true;
    }

    /**
     * Stops the services, the timer tasks and the network. Calling it again does nothing.
     */
    public synchronized void shutDown() {
        if (!started) {
            return;
        }
        started = false;
        try {
            serviceManager.stopServices();
        } finally {
            timerTaskManager.shutdown();
            network.setMetricsTask(null);
            network.shutdown();
        }
    }

    /**
     * @return true between a successful init and shutDown
     */
    public boolean isStarted() {
        return started;
    }

    public ClientEnv getEnv() {
        return env;
    }

    public TimerTaskManager getTimerTaskManager() {
        return timerTaskManager;
    }

    public INetwork getNetwork() {
        return network;
    }

    /**
     * @return the metrics task counting requests, or null when MetricsOption is off
     */
    public MetricsTask getMetricsTask() {
        return metricsTask;
    }

    public AccountService getAccountService() {
        return services().getAccountService();
    }

    public ContractService getContractService() {
        return services().getContractService();
    }

    public QueryService getQueryService() {
        return services().getQueryService();
    }

    public AdminService getAdminService() {
        return services().getAdminService();
    }

    public EventService getEventService() {
        return services().getEventService();
    }

    public ConfidentialService getConfidentialService() {
        return services().getConfidentialService();
    }

    public EnvelopeService getEnvelopeService() {
        return services().getEnvelopeService();
    }

    public SpvService getSpvService() {
        return services().getSPVService();
    }

    public DetectService getDetectService() {
        return services().getDetectService();
    }

    private ServiceManager services() {
        if (serviceManager == null) {
            throw new MychainSdkException(ErrorCode.SDK_NETWORK_NOT_CONNECTED,
                    "MychainClient is not started: call init(ClientEnv) first");
        }
        return serviceManager;
    }
}
