/*
 * Builds one instance of each service from the same network, timer task manager and environment,
 * and exposes each through a getter. Only the event and SPV services are started and stopped here;
 * the others need no lifecycle calls from this class. Startup and shutdown run the event service
 * first. Because && short-circuits, a false result from the event service means the SPV service is
 * never reached.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

public class ServiceManager {

    private final AccountService accountService;
    private final ContractService contractService;
    private final QueryService queryService;
    private final AdminService adminService;
    private final EventService eventService;
    private final ConfidentialService confidentialService;
    private final EnvelopeService envelopeService;
    private final SpvService spvService;
    private final DetectService detectService;

    /**
     * Each service gets the same network, timer manager and environment, so all of them share one
     * connection and one scheduler.
     */
    public ServiceManager(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        accountService = new AccountService(network,timerTaskManager, env);
        contractService = new ContractService(network,timerTaskManager, env);
        queryService = new QueryService(network, timerTaskManager, env);
        adminService = new AdminService(network,timerTaskManager, env);
        confidentialService = new ConfidentialService(network, timerTaskManager, env);
        envelopeService = new EnvelopeService(network, timerTaskManager, env);
        spvService = new SpvService(network, timerTaskManager, env);
        eventService = new EventService(network, timerTaskManager, env);
        detectService = new DetectService(network, timerTaskManager, env);
    }

    /**
     * A true result means both services started. If the event service returns false, the SPV
     * service is not started and false is returned.
     */
    public boolean startServices(MychainClient client) {
        return eventService.start(client) && spvService.start(client);
    }

    /**
     * EventService.stop always returns true, so the SPV service's stop always runs and its result
     * decides the return value.
     */
    public boolean stopServices() {
        return eventService.stop() && spvService.stop();
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public ContractService getContractService() {
        return contractService;
    }

    public QueryService getQueryService() {
        return queryService;
    }

    public AdminService getAdminService() {
        return adminService;
    }

    public EventService getEventService() {
        return eventService;
    }

    public ConfidentialService getConfidentialService() {
        return confidentialService;
    }

    public EnvelopeService getEnvelopeService() {
        return envelopeService;
    }

    public SpvService getSPVService() {
        return spvService;
    }

    public DetectService getDetectService(){
        return detectService;
    }
}
