package com.alipay.mychain.sdk.api.service.event;

import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.event.PushAccountEvent;
import com.alipay.mychain.sdk.message.event.PushBlockEvent;
import com.alipay.mychain.sdk.message.event.PushContractEvent;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The live subscriptions of one EventService, by the id the caller holds. Pushed events come in on
 * network threads and go to the handler of the subscription whose server event id they carry.
 * Thread-safe.
 */
public class EventManager {

    /**
     * incrementAndGet makes the first id 1. Zero is never handed out.
     */
    private final AtomicLong lastUserEventId = new AtomicLong(0);
    /**
     * The map is sorted by id, so values() runs oldest first. Its iterators are weakly consistent,
     * so dispatch can loop while other threads add or remove entries without a
     * ConcurrentModificationException.
     */
    private final Map<BigInteger, EventInfo> events = new ConcurrentSkipListMap<>();

    /**
     * Stores a subscription under a new id. Ids start at 1 and are never reused, so zero stays
     * free as the "not subscribed" answer of EventService.
     *
     * @param eventInfo the subscription
     * @return its id
     */
    public BigInteger addEvent(EventInfo eventInfo) {
        BigInteger userEventId = BigInteger.valueOf(lastUserEventId.incrementAndGet());
        // The id is set before the entry becomes visible, so getAllEvent never returns an
        // EventInfo without its user id.
        eventInfo.setUserEventId(userEventId);
        events.put(userEventId, eventInfo);
        return userEventId;
    }

    /**
     * Removes a subscription.
     *
     * @param userEventId its id
     * @return the removed subscription, null when there was none
     */
    public EventInfo delEvent(BigInteger userEventId) {
        return events.remove(userEventId);
    }

    /**
     * @return a copy of the subscriptions, oldest first
     */
    public List<EventInfo> getAllEvent() {
        return new ArrayList<>(events.values());
    }

    public void pushAccountEventHandler(Message message) {
        // The cast throws ClassCastException for any other message type. Each handler must only be
        // given its own push type.
        dispatch(((PushAccountEvent) message).getId(), message);
    }

    public void pushContractEventHandler(Message message) {
        dispatch(((PushContractEvent) message).getId(), message);
    }

    public void pushTopicsEventHandler(Message message) {
        dispatch(((PushTopicsEvent) message).getId(), message);
    }

    public void pushBlockEventHandler(Message message) {
        dispatch(((PushBlockEvent) message).getId(), message);
    }

    /**
     * Calls the handler of every subscription with that server event id; an event no
     * subscription claims is dropped.
     */
    private void dispatch(BigInteger serverEventId, Message message) {
        for (EventInfo info : events.values()) {
            // Several subscriptions may share one server event id, and each of them gets the
            // event.
            if (serverEventId.equals(info.getServerEventId())) {
                // The handler runs on the calling network thread. A slow handler delays every
                // later subscription and event.
                info.getHandler().onEvent(message);
            }
        }
    }
}
