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
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.network.MychainNetwork;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.task.TimerTaskManager;

/**
 * The SDK's start. init(ClientEnv) connects the network to the nodes of the env's NetworkOption,
 * creates the timer task manager (with a MetricsTask when MetricsOption is on), builds every
 * service on them and starts the event and SPV services; the get*Service methods hand the services
 * out; shutDown stops them all again.
 * <pre>
 *     MychainClient client = new MychainClient();
 *     if (client.init(ClientEnv.build(addresses, sslOption, signerOption))) {
 *         QueryLastBlockResponse last = client.getQueryService().queryLastBlock();
 *         client.shutDown();
 *     }
 * </pre>
 */
public class MychainClient {

    private TimerTaskManager timerTaskManager;
    private MychainNetwork network;
    private ServiceManager serviceManager;
    private boolean started;

    /**
     * Starts the client.
     *
     * @param env the settings
     * @return true when the client is connected and its services run; false when no node could be
     * reached or a service failed to start (the reason is logged through the env's logger)
     */
    public synchronized boolean init(ClientEnv env) {
        ILogger logger = env.getLogger();
        network = new MychainNetwork(env);
        // On failure nothing else is created and started stays false, so shutDown does nothing.
        // serviceManager is not set by this call, so the get*Service methods must not be used
        // after false.
        if (!network.start()) {
            return false;
        }
        timerTaskManager = new TimerTaskManager();
        timerTaskManager.startTimerTask();
        serviceManager = new ServiceManager(network, timerTaskManager, env);
        // The metrics task runs on the same timer and is also handed to the network.
        if (env.getMetricsOption().isEnableMetrics()) {
            MetricsTask metricsTask = new MetricsTask(env.getMetricsOption().getInterval(), TaskType.ALWAYS, logger);
            timerTaskManager.registerTask(metricsTask);
            network.setMetricsTask(metricsTask);
        }
        // Set before the services start so the failure branch's shutDown really stops the timer
        // and the network. Set after, shutDown would return at once and leave them running.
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
        // Cleared first, so a later call returns at once.
        started = false;
        // The finally stops the timer tasks and the network even when stopping a service throws.
        try {
            serviceManager.stopServices();
        } finally {
            timerTaskManager.shutdown();
            network.shutdown();
        }
    }

    public TimerTaskManager getTimerTaskManager() {
        return timerTaskManager;
    }

    public INetwork getNetwork() {
        return network;
    }

    public AccountService getAccountService() {
        return serviceManager.getAccountService();
    }

    public ContractService getContractService() {
        return serviceManager.getContractService();
    }

    public QueryService getQueryService() {
        return serviceManager.getQueryService();
    }

    public AdminService getAdminService() {
        return serviceManager.getAdminService();
    }

    public EventService getEventService() {
        return serviceManager.getEventService();
    }

    public ConfidentialService getConfidentialService() {
        return serviceManager.getConfidentialService();
    }

    public EnvelopeService getEnvelopeService() {
        return serviceManager.getEnvelopeService();
    }

    public SpvService getSpvService() {
        return serviceManager.getSPVService();
    }

    public DetectService getDetectService() {
        return serviceManager.getDetectService();
    }
}
