package com.alipay.mychain.sdk.api.service.event;

import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.domain.event.EventDataType;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.Request;

import java.math.BigInteger;

/**
 * One live event subscription: the listen request that made it (kept to subscribe again after a
 * reconnect), the caller's handler, the id the caller holds, the id the node gave it, the node it
 * was made on, and for pull subscriptions the id of the polling task.
 */
public class EventInfo {

    /**
     * The listen request is kept unchanged so that the same request can be sent again after a
     * reconnect.
     */
    private final Request request;
    private final IEventCallback handler;
    private final EventDataType dataType;
    private final EventModelType eventModelType;
    /**
     * The four volatile fields are set after construction, by other threads. Network threads read
     * them in EventManager.dispatch and timer threads read them in EventTask.
     */
    private volatile BigInteger userEventId;
    /**
     * Null until the node answers. dispatch calls equals on the pushed id, so a null here never
     * matches.
     */
    private volatile BigInteger serverEventId;
    private volatile String endpoint;
    /**
     * Stays null for push subscriptions. Only pull subscriptions have an EventTask to unregister.
     */
    private volatile Long taskId;

    public EventInfo(Request request, IEventCallback handler, EventDataType dataType, EventModelType eventModelType) {
        this.request = request;
        this.handler = handler;
        this.dataType = dataType;
        this.eventModelType = eventModelType;
    }

    public Request getRequest() {
        return request;
    }

    public IEventCallback getHandler() {
        return handler;
    }

    public EventDataType getDataType() {
        return dataType;
    }

    public EventModelType getEventModelType() {
        return eventModelType;
    }

    /**
     * The id EventManager gave the subscription; the caller unlistens with it.
     */
    public BigInteger getUserEventId() {
        return userEventId;
    }

    public void setUserEventId(BigInteger userEventId) {
        this.userEventId = userEventId;
    }

    /**
     * The id the node answered the listen request with; pushed and fetched events carry it.
     */
    public BigInteger getServerEventId() {
        return serverEventId;
    }

    public void setServerEventId(BigInteger serverEventId) {
        this.serverEventId = serverEventId;
    }

    /**
     * "host:port" of the node holding the subscription.
     */
    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    /**
     * The timer task id of the pull task (EventTask), null for push subscriptions.
     */
    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }
}
