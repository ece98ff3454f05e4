package com.alipay.mychain.sdk.api.service.event;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.event.EventDataType;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.event.FetchEventRequest;
import com.alipay.mychain.sdk.message.event.FetchEventResponse;
import com.alipay.mychain.sdk.message.event.PushAccountEvent;
import com.alipay.mychain.sdk.message.event.PushBlockEvent;
import com.alipay.mychain.sdk.message.event.PushContractEvent;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;

/**
 * Pull mode of one subscription: every RequestOption.queryReceiptIntervalMs it fetches the events
 * the node holds for the subscription (FetchEventRequest with the server event id, sent to the
 * node that holds it), one per answer until the node has no more, at most MAX_EVENTS_PER_RUN per
 * run. A FetchEventResponse carries the event's data type and the RLP of the event message
 * (PushAccountEvent, PushContractEvent, PushTopicsEvent or PushBlockEvent), which is decoded and
 * given to the handler. An error answer or an empty one ends the run.
 */
public class EventTask extends AbstractTask {

    /**
     * This cap keeps one run from holding the timer thread while the node keeps having events. The
     * rest are fetched on the next run.
     */
    private static final int MAX_EVENTS_PER_RUN = 64;

    private final EventInfo eventInfo;
    private final INetwork network;
    private final ClientEnv env;

    public EventTask(EventInfo eventInfo, INetwork network, ClientEnv env) {
        // The receipt polling interval is reused as the event polling period.
        super(env.getRequestOption().getQueryReceiptIntervalMs(), TaskType.ALWAYS, env.getLogger());
        this.eventInfo = eventInfo;
        this.network = network;
        this.env = env;
    }

    @Override
    public void run() {
        for (int i = 0; i < MAX_EVENTS_PER_RUN; i++) {
            FetchEventRequest request = new FetchEventRequest(eventInfo.getServerEventId());
            // The group id is copied from the listen request, so each fetch goes to the same
            // sub-chain as the subscription.
            if (eventInfo.getRequest().isSetGroupId()) {
                request.setGroupId(eventInfo.getRequest().getGroupId());
            }
            // The request goes to the node that holds the subscription, because the server event
            // id was given by that node. It waits at most the send-request timeout.
            Response response = network.sendSyncRequest(request, new Hash(),
                    env.getRequestOption().getSendRequestTimeoutMs(), eventInfo.getEndpoint());
            // A failed fetch ends this run only. The task stays registered and tries again next
            // period.
            if (!response.isSuccess()) {
                return;
            }
            FetchEventResponse fetched = (FetchEventResponse) response;
            // Empty data means the node has no pending event for this subscription.
            if (fetched.getData().length == 0) {
                return;
            }
            Message event = decode(fetched.getType(), fetched.getData());
            if (event == null) {
                logger.warn("EventTask: fetched an event of unknown type {}, dropped", fetched.getType());
                // A dropped event still counts toward MAX_EVENTS_PER_RUN.
                continue;
            }
            // The handler runs on the timer thread, and the next fetch waits for it to return.
            eventInfo.getHandler().onEvent(event);
        }
    }

    /**
     * Decodes the RLP of a pushed event message by its data type.
     */
    static Message decode(EventDataType type, byte[] data) {
        Message event;
        switch (type) {
            case ACCOUNT:
                event = new PushAccountEvent();
                break;
            case CONTRACT:
                event = new PushContractEvent();
                break;
            case TOPIC:
                event = new PushTopicsEvent();
                break;
            case BLOCK:
                event = new PushBlockEvent();
                break;
            default:
                return null;
        }
        // decode2 returns the top-level items. The event is the first, as an RlpList. Malformed
        // data throws out of run.
        event.fromRlp((RlpList) Rlp.decode2(data).get(0));
        return event;
    }
}
