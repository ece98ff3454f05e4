/*
 * Manages chain event subscriptions for accounts, contracts, topics and blocks. Each listen method
 * builds a request and sends it synchronously; on success it records an EventInfo in the shared
 * EventManager and returns the id that addEvent gives, and on failure it returns zero. start must
 * run first: it routes pushed messages into the EventManager, captures the timer task manager and
 * registers an EventConnectCallback for this service. Without start, pull-model subscriptions get
 * no polling EventTask. unListen methods remove the local entry and its task and may send a
 * fire-and-forget cancel to the server. reRegisterAllEvents re-sends every stored subscription to
 * a new endpoint.
 */
package com.alipay.mychain.sdk.api.service;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.api.callback.IProcessBlockHandler;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.service.event.EventConnectCallback;
import com.alipay.mychain.sdk.api.service.event.EventInfo;
import com.alipay.mychain.sdk.api.service.event.EventManager;
import com.alipay.mychain.sdk.api.service.event.EventRegisterTask;
import com.alipay.mychain.sdk.api.service.event.EventTask;
import com.alipay.mychain.sdk.api.service.task.ReliableEventTask;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.event.EventDataType;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.event.CancelEventRequest;
import com.alipay.mychain.sdk.message.event.ListenAccountEventRequest;
import com.alipay.mychain.sdk.message.event.ListenBlockEventRequest;
import com.alipay.mychain.sdk.message.event.ListenContractEventRequest;
import com.alipay.mychain.sdk.message.event.ListenEventResponse;
import com.alipay.mychain.sdk.message.event.ListenTopicsEventRequest;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class EventService extends BaseService {
    /**
     * Topic names that listenTopics sends unchanged; any other topic string is hashed or
     * hex-encoded by VM type. getTOPICS returns this same mutable set, so a change made through it
     * affects every later listenTopics call.
     */
    private static Set<String> TOPICS = new HashSet<>(Arrays.asList("create_account", "deploy_contract", "call_contract", "set_acl_contract", "get_acl_contract",
            "add_node", "activate_node", "delete_node", "update_config", "transfer_balance", "set_recover_key", "update_auth_map", "pre_reset_pub_key", "reset_pub_key", "update_contract",
            "deposit_data", "related_deposit_data", "update_encryption_key", "freeze_account_contract", "unfreeze_account_contract",
            "encryption_envelope", "deposit_envelope", "issue_assets", "redeem_assets"));

    /**
     * Holds every active subscription keyed by user event id. The push handlers registered in
     * start read this field at call time, so setEventManager also changes where later pushed
     * messages go.
     */
    private EventManager eventManager = new EventManager();
    /**
     * Distinct from the manager handed to the constructor, and set only by start. While it is
     * null, listenEvent schedules no pull tasks and listenTopicsReliably returns 0.
     */
    private TimerTaskManager timerTaskManager;

    public EventService(INetwork client, TimerTaskManager timerTaskManager, ClientEnv env)
    {
        super(client, timerTaskManager, env);
    }

    public static Set<String> getTOPICS() {
        return TOPICS;
    }

    @Override
    public boolean start(MychainClient client) {
        if (client == null)
        {
            return false;
        }

        if (client.getTimerTaskManager() == null)
        {
            return false;
        }
        timerTaskManager = client.getTimerTaskManager();
        if (timerTaskManager == null)
        {
            return false;
        }

        if (getNetwork() != null)
        {
            // Each push handler forwards the raw message to the EventManager method for its event
            // kind; the manager dispatches it to the stored callbacks.
            getNetwork().registerEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_ACCOUNT, new IEventCallback() {
                @Override
                public void onEvent(Message message) {
                    eventManager.pushAccountEventHandler(message);
                }
            });

            getNetwork().registerEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_CONTRACT, new IEventCallback() {
                @Override
                public void onEvent(Message message) {
                    eventManager.pushContractEventHandler(message);
                }
            });

            getNetwork().registerEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_TOPICS, new IEventCallback() {
                @Override
                public void onEvent(Message message) {
                    eventManager.pushTopicsEventHandler(message);
                }
            });

            getNetwork().registerEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_BLOCK, new IEventCallback() {
                @Override
                public void onEvent(Message message) {
                    eventManager.pushBlockEventHandler(message);
                }
            });


            // Only one connection handler is installed: the optimal-link variant when that option
            // is enabled, otherwise the plain one.
            if (getEnv().getNetworkOption().getOptimalNetworkLinkOption().getEnable()) {
                getNetwork().registerOptimalConnectionEventHandler(new EventConnectCallback(this));
            } else {
                getNetwork().registerConnectionEventHandler(new EventConnectCallback(this));
            }
        }
        return true;
    }

    @Override
    public boolean stop() {
        if (getNetwork() != null)
        {
            getNetwork().unRegisterEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_CONTRACT);
            getNetwork().unRegisterEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_TOPICS);
            getNetwork().unRegisterEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_ACCOUNT);
            getNetwork().unRegisterEventHandler(MessageType.MSG_TYPE_EVENT_PUSH_BLOCK);
        }
        List<EventInfo> eventInfos = eventManager.getAllEvent();
        for (EventInfo info : eventInfos) {
            unListenEvent(info.getUserEventId(), info.getRequest().getGroupId(), false);
        }
        return true;
    }

    /**
     * Returns the user event id, or zero when the server rejects the request or no response
     * arrives. The model type may be switched from push to pull first.
     */
    public BigInteger listenAccount(Identity id, IEventCallback handler, EventModelType type) {
        type = getEventModelType(type);

        ListenAccountEventRequest listenAccountEventRequest = new ListenAccountEventRequest(id, type);
        return listenEvent(listenAccountEventRequest, handler, EventDataType.ACCOUNT, type);
    }

    public BigInteger listenAccount(Identity id, IEventCallback handler, EventModelType type, Fixed20ByteArray myChainId) {
        type = getEventModelType(type);

        ListenAccountEventRequest listenAccountEventRequest = new ListenAccountEventRequest(id, type);
        // An explicit group id stops listenEvent from replacing it with the global subchain id.
        listenAccountEventRequest.setGroupId(myChainId);
        return listenEvent(listenAccountEventRequest, handler, EventDataType.ACCOUNT, type);
    }

    public BigInteger listenContract(Identity id, IEventCallback handler, EventModelType type) {
        type = getEventModelType(type);

        ListenContractEventRequest listenContractEventRequest = new ListenContractEventRequest(id, type);
        return listenEvent(listenContractEventRequest, handler, EventDataType.CONTRACT, type);
    }

    public BigInteger listenContract(Identity id, IEventCallback handler, EventModelType type, Fixed20ByteArray myChainId) {
        type = getEventModelType(type);

        // Unlike the account variant, the chain id goes through the request constructor rather
        // than setGroupId.
        ListenContractEventRequest listenContractEventRequest = new ListenContractEventRequest(id, type, myChainId);
        return listenEvent(listenContractEventRequest, handler, EventDataType.CONTRACT, type);
    }

    /**
     * Converts topics by VM type before listening. For EVM, a name not in TOPICS becomes the hex
     * of the Keccak hash of its bytes. For WASM and JAVA it becomes the hex of the string itself.
     * For any other VM type the method returns zero and nothing is sent. Example: "create_account"
     * passes unchanged for every accepted VM, while a custom EVM event name is replaced by its
     * 32-byte hash in hex.
     */
    public BigInteger listenTopics(List<String> topics, IEventCallback handler, VMTypeEnum vmType, EventModelType type) {
        type = getEventModelType(type);

        List<String> data = new ArrayList<>();
        if(VMTypeEnum.EVM.getCode() == vmType.getCode()){
            for (String topic : topics) {
                if(TOPICS.contains(topic)){
                    data.add(topic);
                }else{
                    data.add(ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.Keccak).hash(ByteUtils.stringToByteArray(topic))));
                }
            }
        }else if(VMTypeEnum.WASM.getCode() == vmType.getCode() || VMTypeEnum.JAVA.getCode() == vmType.getCode()){
            for (String topic : topics) {
                if(TOPICS.contains(topic)){
                    data.add(topic);
                }else{
                    data.add(ByteUtils.toHexString(topic));
                }
            }
        }else {
            return BigInteger.ZERO;
        }
        ListenTopicsEventRequest eventTopics = new ListenTopicsEventRequest(data, type);
        return listenEvent(eventTopics, handler, EventDataType.TOPIC, type);
    }

    /**
     * Same conversion as the overload above, plus a chain id given to the request. Any change to
     * topic handling must be made in both.
     */
    public BigInteger listenTopics(List<String> topics, IEventCallback handler, VMTypeEnum vmType, EventModelType type, Fixed20ByteArray myChainId) {
        type = getEventModelType(type);

        List<String> data = new ArrayList<>();
        if(VMTypeEnum.EVM.getCode() == vmType.getCode()){
            for (String topic : topics) {
                if(TOPICS.contains(topic)){
                    data.add(topic);
                }else{
                    data.add(ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.Keccak).hash(ByteUtils.stringToByteArray(topic))));
                }
            }
        }else if(VMTypeEnum.WASM.getCode() == vmType.getCode() || VMTypeEnum.JAVA.getCode() == vmType.getCode()){
            for (String topic : topics) {
                if(TOPICS.contains(topic)){
                    data.add(topic);
                }else{
                    data.add(ByteUtils.toHexString(topic));
                }
            }
        }else {
            return BigInteger.ZERO;
        }
        ListenTopicsEventRequest eventTopics = new ListenTopicsEventRequest(data, type, myChainId);
        return listenEvent(eventTopics, handler, EventDataType.TOPIC, type);
    }

    /**
     * Creates a polling ReliableEventTask instead of a server subscription, passing four times the
     * configured query-receipt interval (500 ms gives 2000). It returns the timer task id that
     * unlistenTopicsReliably expects, or 0 when start has not set the timer manager. These tasks
     * are not kept in the EventManager, so stop and reRegisterAllEvents do not touch them.
     */
    public Long listenTopicsReliably(List<String> topics, IEventCallback handler, IProcessBlockHandler processBlockHandler, VMTypeEnum vmTypeEnum, Boolean isPlainTopic) {
        ReliableEventTask reliableEventTask = new ReliableEventTask(getNetwork(), handler, processBlockHandler, topics, vmTypeEnum, isPlainTopic,
                getEnv().getRequestOption().getQueryReceiptIntervalMs() *4, getEnv().getLogger());
        if (timerTaskManager != null) {
            return timerTaskManager.registerTask(reliableEventTask);
        }
        return 0L;
    }

    public Long listenTopicsReliably(List<String> topics, IEventCallback handler, IProcessBlockHandler processBlockHandler, VMTypeEnum vmTypeEnum, Boolean isPlainTopic, Fixed20ByteArray myChainId) {
        // Same as the overload above, with the chain id handed to the task.
        ReliableEventTask reliableEventTask = new ReliableEventTask(getNetwork(), handler, processBlockHandler, topics, vmTypeEnum, isPlainTopic,
                getEnv().getRequestOption().getQueryReceiptIntervalMs() *4, getEnv().getLogger(), myChainId);
        if (timerTaskManager != null) {
            return timerTaskManager.registerTask(reliableEventTask);
        }
        return 0L;
    }

    /**
     * Returns true whenever the timer manager exists, whether or not the id matched a registered
     * task.
     */
    public boolean unlistenTopicsReliably(Long taskId) {
        if (timerTaskManager != null) {
            timerTaskManager.unRegisterTask(taskId);
            return true;
        }
        return false;
    }

    /**
     * Block subscriptions go through the same listenEvent path; a zero result means failure.
     */
    public BigInteger listenBlock(IEventCallback handler, EventModelType type) {
        type = getEventModelType(type);

        ListenBlockEventRequest listenBlockEventRequest = new ListenBlockEventRequest(type);
        return listenEvent(listenBlockEventRequest, handler, EventDataType.BLOCK, type);
    }

    public BigInteger listenBlock(IEventCallback handler, EventModelType type, Fixed20ByteArray myChainId) {
        type = getEventModelType(type);

        ListenBlockEventRequest listenBlockEventRequest = new ListenBlockEventRequest(type, myChainId);
        return listenEvent(listenBlockEventRequest, handler, EventDataType.BLOCK, type);
    }

    /**
     * When BTN use is enabled, a push request becomes pull. listenEvent then schedules a polling
     * EventTask instead of relying on pushed messages. Other model types pass through unchanged.
     */
    private EventModelType getEventModelType(EventModelType type){

        if(EventModelType.PUSH.getCode() == type.getCode() && getEnv().isUseBtn()){
            getEnv().getLogger().info("is use btn, so change push model to pull model");
            type = EventModelType.PULL;
        }
        return type;
    }

    /**
     * All unListen overloads call the same method, so an id from any listen call works with any of
     * them. Each removes the local entry and asks the server to cancel.
     */
    public boolean unListenAccount(BigInteger eventId) {
        return unListenEvent(eventId, null, true);
    }

    public boolean unListenContract(BigInteger eventId) {
        return unListenEvent(eventId, null, true);
    }

    public boolean unListenTopics(BigInteger eventId) {
        return unListenEvent(eventId, null, true);
    }

    public boolean unListenAccount(BigInteger eventId, Fixed20ByteArray myChainId) {
        // The chain id only sets the group id of the cancel request; it is not used to look up the
        // subscription.
        return unListenEvent(eventId, myChainId, true);
    }

    public boolean unListenContract(BigInteger eventId, Fixed20ByteArray myChainId) {
        return unListenEvent(eventId, myChainId, true);
    }

    public boolean unListenTopics(BigInteger eventId, Fixed20ByteArray myChainId) {
        return unListenEvent(eventId, myChainId, true);
    }

    public boolean unListenBlock(BigInteger eventId) {
        return unListenEvent(eventId, null, true);
    }

    public boolean unListenBlock(BigInteger eventId, Fixed20ByteArray myChainId) {
        return unListenEvent(eventId, myChainId, true);
    }

    /**
     * An empty endpoint selects the default connection in the overload below.
     */
    public BigInteger listenEvent(Request request, IEventCallback cb, EventDataType dataType, EventModelType modelType) {
        return listenEvent(request, cb, dataType, modelType, "");
    }


    /**
     * Routes the listen request and, on success, stores it with its handler, types, server id and
     * endpoint so it can be cancelled or re-sent later.
     */
    public BigInteger listenEvent(Request request, IEventCallback cb, EventDataType dataType, EventModelType modelType, String endpoint) {

        boolean isDebugEnabled = getEnv().getLogger().isDebugEnabled();
        if(isDebugEnabled){
            getEnv().getLogger().debug("ListenEvent:request:{},event data type:{},event model type:{},endpoint:{}",
                    request.toString(), dataType, modelType, endpoint);
        }

        // The group id is replaced by the configured chain id only when the caller set none, a
        // global subchain id is configured, and the current group id equals the default value.
        if (!request.isSetGroupId()
                && getEnv().getNetworkOption().getChainIdOption().isSetGlobalSubchainId()
                && Fixed20ByteArray.defaultValue().equals(request.getGroupId())) {
            if(isDebugEnabled){
                getEnv().getLogger().debug("event service set request to target subnet, {}.", getEnv().getNetworkOption().getChainIdOption().getMyChainId());
            }
            request.setGroupId(getEnv().getNetworkOption().getChainIdOption().getMyChainId());
        }

        Response response = null;

        // With neither optimal link nor load balancing enabled, the endpoint argument is ignored
        // and the default connection is used.
        if (!getEnv().getNetworkOption().getOptimalNetworkLinkOption().getEnable()
                && !getEnv().getNetworkOption().getLoadBalanceOption().isEnable()) {
            response = sendSyncRequest(request);
        } else {
            if (StringUtils.isEmpty(endpoint)) {
                getEnv().getLogger().debug("ListenEvent,endpoint is empty");
                response = sendSyncRequest(request);
            } else {
                // Sends to the named endpoint, with the configured send timeout, instead of the
                // current connection.
                response = getNetwork().sendSyncRequest(request, new Hash(), getEnv().getRequestOption().getSendRequestTimeoutMs(), endpoint);
            }
        }

        // A null response, or one that failed, ends here with zero; nothing is stored or
        // scheduled.
        if (response != null && response.isSuccess()) {
            // Successful responses to these listen requests are expected to be
            // ListenEventResponse; any other type would throw ClassCastException here.
            ListenEventResponse listenEventResponse = (ListenEventResponse) response;
            EventInfo eventInfo = new EventInfo(request, cb, dataType, modelType);
            eventInfo.setServerEventId(listenEventResponse.getEventId());

            // Records the connection actually used when no endpoint was given. reRegisterAllEvents
            // later cancels on that endpoint.
            if(StringUtils.isEmpty(endpoint)){
                eventInfo.setEndpoint(getNetwork().getCurrentConnectionEndpoint());
            }else {
                eventInfo.setEndpoint(endpoint);
            }

            // Pull subscriptions are polled by an EventTask. Its id is stored on the info so
            // unListenEvent can unregister it.
            if (timerTaskManager != null && EventModelType.PULL.getCode() == eventInfo.getEventModelType().getCode()) {
                EventTask eventTask = new EventTask(eventInfo, getNetwork(), getEnv());
                Long taskId = timerTaskManager.registerTask(eventTask);
                eventInfo.setTaskId(taskId);
                getEnv().getLogger().debug("listenEvent, task id: {}", taskId);
            }
            return eventManager.addEvent(eventInfo);
        }
        return BigInteger.ZERO;

    }

    /**
     * Uses an empty endpoint, so the cancel goes over the default connection.
     */
    private boolean unListenEvent(BigInteger userEventId, Fixed20ByteArray myChainId, boolean unListenServer) {
        return unListenEvent(userEventId, unListenServer, myChainId, "");
    }

    private boolean unListenEvent(BigInteger userEventId, boolean unListenServer, Fixed20ByteArray myChainId, String endpoint) {

        if(getEnv().getLogger().isDebugEnabled()){
            getEnv().getLogger().debug("unListenEvent, event id:{},endpoint:{}", userEventId,endpoint);
        }

        // The local entry is removed first. An unknown or already removed id returns false and
        // sends nothing.
        EventInfo eventInfo = eventManager.delEvent(userEventId);
        if (eventInfo == null) {
            return false;
        }

        if(getEnv().getLogger().isDebugEnabled()){
            getEnv().getLogger().debug("del event,event_info:{}", JSON.toJSONString(eventInfo));
        }

        // The pull task is stopped before any server cancel, so no further polling for this
        // subscription happens after this point.
        if (timerTaskManager != null && EventModelType.PULL.getCode() == eventInfo.getEventModelType().getCode()) {
            if(getEnv().getLogger().isDebugEnabled()){
                getEnv().getLogger().debug("unregister task:{}", eventInfo.getTaskId());
            }
            timerTaskManager.unRegisterTask(eventInfo.getTaskId());
        }

        if (unListenServer) {
            List<BigInteger> ids = new ArrayList<>();
            ids.add(eventInfo.getServerEventId());
            if (ids.isEmpty()) {
                return false;
            }
            CancelEventRequest cancelEventRequest = new CancelEventRequest(ids);
            // Group id precedence for the cancel: an explicit chain id, otherwise the global
            // subchain id if configured, otherwise none.
            if (myChainId != null) {
                cancelEventRequest.setGroupId(myChainId);
            } else if (getEnv().getNetworkOption().getChainIdOption().isSetGlobalSubchainId()) {
                cancelEventRequest.setGroupId(getEnv().getNetworkOption().getChainIdOption().getMyChainId());
            }

            if(getEnv().getLogger().isDebugEnabled()){
                getEnv().getLogger().debug("unListenEvent server,event id:{},request:{}", eventInfo.getServerEventId(), cancelEventRequest.toString());
            }

            // Cancels are asynchronous and their callbacks ignore the result, so the method
            // returns true even if the server rejects the cancel.
            if (!getEnv().getNetworkOption().getOptimalNetworkLinkOption().getEnable()
                    && !getEnv().getNetworkOption().getLoadBalanceOption().isEnable()) {
                getNetwork().sendAsyncRequest(cancelEventRequest, new Hash(), new IAsyncCallback() {
                    @Override
                    public void onResponse(int errorCode, Response response) {
                    }
                }, getEnv().getRequestOption().getSendRequestTimeoutMs());
            } else {
                // The endpoint is used only when optimal link or load balancing is enabled; an
                // empty endpoint falls back to the default connection.
                if (StringUtils.isEmpty(endpoint)) {
                    if(getEnv().getLogger().isDebugEnabled()) {
                        getEnv().getLogger().debug("unListenEvent server,endpoint is empty.");
                    }
                    getNetwork().sendAsyncRequest(cancelEventRequest, new Hash(), new IAsyncCallback() {
                        @Override
                        public void onResponse(int errorCode, Response response) {
                        }
                    }, getEnv().getRequestOption().getSendRequestTimeoutMs());
                } else {
                    getNetwork().sendAsyncRequest(cancelEventRequest, new Hash(), new IAsyncCallback() {
                        @Override
                        public void onResponse(int errorCode, Response response) {
                        }
                    }, getEnv().getRequestOption().getSendRequestTimeoutMs(), endpoint);
                }
            }
        }

        return true;
    }

    /**
     * Moves every stored subscription to the given endpoint. Each is removed locally and, only
     * when optimal link or load balancing is enabled, cancelled on the endpoint recorded for it.
     * It is then listened again with its original request, handler and types, so it receives a new
     * user event id.
     */
    public void reRegisterAllEvents(String endpoint){
        if(getEnv().getLogger().isDebugEnabled()) {
            getEnv().getLogger().debug("reRegister all event,endpoint {}", endpoint);
        }
        List<EventInfo> events = eventManager.getAllEvent();
        for(EventInfo info: events){
            // The request's own group id is passed as the chain id, so the cancel targets the same
            // group as the original listen.
            unListenEvent(info.getUserEventId(), getEnv().getNetworkOption().getOptimalNetworkLinkOption().getEnable()
                    || getEnv().getNetworkOption().getLoadBalanceOption().isEnable(),  info.getRequest().getGroupId(), info.getEndpoint());
            BigInteger eventId = listenEvent(info.getRequest(), info.getHandler(), info.getDataType(), info.getEventModelType(), endpoint);

            // A zero id means the re-listen failed. An EventRegisterTask is scheduled to retry
            // with the same arguments and endpoint, and its task id is stored on the old info.
            if (BigInteger.ZERO.compareTo(eventId) == 0) {
                EventRegisterTask eventRegisterTask = new EventRegisterTask(this, timerTaskManager, info.getRequest(), info.getHandler(), info.getDataType(), info.getEventModelType(), endpoint, getEnv().getLogger());
                Long taskId = timerTaskManager.registerTask(eventRegisterTask);
                info.setTaskId(taskId);
            }
        }
    }

    public EventManager getEventManager() {
        return eventManager;
    }

    /**
     * Subscriptions held by the previous manager are no longer seen by stop, unListen or
     * reRegisterAllEvents.
     */
    public void setEventManager(EventManager eventManager) {
        this.eventManager = eventManager;
    }



}
