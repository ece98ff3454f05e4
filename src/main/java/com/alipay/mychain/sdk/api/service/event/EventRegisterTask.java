package com.alipay.mychain.sdk.api.service.event;

import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.api.service.EventService;
import com.alipay.mychain.sdk.domain.event.EventDataType;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.task.TimerTaskManager;

import java.math.BigInteger;

/**
 * Subscribes again, every RETRY_INTERVAL_MS, a subscription that could not be made again after a
 * reconnect, until the node takes it; the task then turns itself into a ONCE task, so the timer
 * task manager it runs on (timerTaskManager) drops it after that run.
 */
public class EventRegisterTask extends AbstractTask {

    /**
     * Period between attempts, in milliseconds.
     */
    private static final int RETRY_INTERVAL_MS = 1000;

    private final EventService eventService;
    private final Request request;
    private final IEventCallback handler;
    private final EventDataType dataType;
    private final EventModelType modelType;
    private final String endpoint;

    public EventRegisterTask(EventService eventService, TimerTaskManager timerTaskManager, Request request,
                             IEventCallback handler, EventDataType dataType, EventModelType modelType,
                             String endpoint, ILogger logger) {
        // ALWAYS keeps the task repeating until the node takes the subscription.
        super(RETRY_INTERVAL_MS, TaskType.ALWAYS, logger);
        this.eventService = eventService;
        this.request = request;
        this.handler = handler;
        this.dataType = dataType;
        this.modelType = modelType;
        this.endpoint = endpoint;
    }

    @Override
    public void run() {
        // listenEvent answers zero when the node did not take the subscription. That is why
        // EventManager never hands out zero as an id.
        BigInteger eventId = eventService.listenEvent(request, handler, dataType, modelType, endpoint);
        if (BigInteger.ZERO.compareTo(eventId) != 0) {
            logger.info("EventRegisterTask: subscribed again as event {}", eventId);
            // After this run no further attempt is made, so the subscription is not made twice.
            setType(TaskType.ONCE);
        }
    }
}
