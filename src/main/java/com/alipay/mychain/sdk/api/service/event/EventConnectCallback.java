package com.alipay.mychain.sdk.api.service.event;

import com.alipay.mychain.sdk.api.callback.IConnectionCallback;
import com.alipay.mychain.sdk.api.service.EventService;

import java.net.InetSocketAddress;

/**
 * Subscribes every live subscription again when a connection is made, since a node forgets the
 * subscriptions of a connection it lost.
 */
public class EventConnectCallback implements IConnectionCallback {

    private final EventService eventService;

    public EventConnectCallback(EventService eventService) {
        this.eventService = eventService;
    }

    @Override
    public void onConnect(InetSocketAddress address) {
        // getHostString does no reverse name lookup. The key is built as "host:port", the same
        // form as the endpoint kept in EventInfo.
        eventService.reRegisterAllEvents(address.getHostString() + ":" + address.getPort());
    }

    @Override
    public void onDisConnect(InetSocketAddress address) {
        // This only logs. The subscriptions stay in EventManager, so the next onConnect can
        // subscribe them again.
        eventService.getEnv().getLogger().warn("event service: connection to {} lost", address);
    }
}
