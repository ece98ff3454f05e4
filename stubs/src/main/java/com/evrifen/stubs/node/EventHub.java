/*
 * STAND-IN: part of the chain node stand-in. A real chain node can't be had here, so
 * ChainNodeStub stands in for one; this class keeps its clients' event subscriptions.
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.domain.event.EventDataType;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.domain.event.EventTopicResult;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.event.CancelEventRequest;
import com.alipay.mychain.sdk.message.event.FetchEventRequest;
import com.alipay.mychain.sdk.message.event.FetchEventResponse;
import com.alipay.mychain.sdk.message.event.ListenAccountEventRequest;
import com.alipay.mychain.sdk.message.event.ListenBlockEventRequest;
import com.alipay.mychain.sdk.message.event.ListenContractEventRequest;
import com.alipay.mychain.sdk.message.event.ListenEventResponse;
import com.alipay.mychain.sdk.message.event.ListenTopicsEventRequest;
import com.alipay.mychain.sdk.message.event.PushAccountEvent;
import com.alipay.mychain.sdk.message.event.PushBlockEvent;
import com.alipay.mychain.sdk.message.event.PushContractEvent;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The event subscriptions of the node stand-in's clients, made by the listen requests (account,
 * contract, topics, block) and answered with the subscription's id. After each block it computes
 * the events of every subscription:
 * <ul>
 *     <li>account (contract): the listened account (contract) as it is after the block, when a
 *     successful transaction of the block has it as sender or receiver;</li>
 *     <li>topics: one EventTopicResult per log of the block's receipts and listened topic it
 *     carries;</li>
 *     <li>block: the block's header.</li>
 * </ul>
 * A PUSH subscription's events are sent to its connection as Push*Event messages at once; a PULL
 * subscription keeps them until they are fetched, one per
 * FetchEventRequest, answered with the event's data type and RLP (empty data when none waits).
 * A subscription belongs to the connection that made it: only that one fetches or cancels it, and
 * it ends with that connection. Thread-safe.
 */
public class EventHub implements Ledger.BlockListener {

    private final Ledger ledger;
    private final Map<BigInteger, Subscription> subscriptions = new LinkedHashMap<BigInteger, Subscription>();
    private long lastId;
    private BigInteger lastBlock;

    /**
     * Listens to the ledger's blocks from its current last block on.
     */
    public EventHub(Ledger ledger) {
        this.ledger = ledger;
        this.lastBlock = ledger.getLastBlock().getBlockHeader().getNumber();
        ledger.addBlockListener(this);
    }

    /**
     * Answers a listen request: a new subscription's id, or OTHERS for an invalid request.
     */
    public synchronized Response listen(Request request, RequestHandler.Session session) {
        Subscription subscription;
        if (request instanceof ListenAccountEventRequest) {
            ListenAccountEventRequest listen = (ListenAccountEventRequest) request;
            subscription = new Subscription(EventDataType.ACCOUNT, listen.getType(), listen.getIdentity(), null);
        } else if (request instanceof ListenContractEventRequest) {
            ListenContractEventRequest listen = (ListenContractEventRequest) request;
            subscription = new Subscription(EventDataType.CONTRACT, listen.getType(), listen.getIdentity(), null);
        } else if (request instanceof ListenTopicsEventRequest) {
            ListenTopicsEventRequest listen = (ListenTopicsEventRequest) request;
            subscription = new Subscription(EventDataType.TOPIC, listen.getType(), null,
                    listen.getTopics() == null ? null : new HashSet<String>(listen.getTopics()));
        } else {
            subscription = new Subscription(EventDataType.BLOCK, ((ListenBlockEventRequest) request).getType(), null,
                    null);
        }
        if (!request.isValid()) {
            return RequestHandler.answer(request, ErrorCode.OTHERS);
        }
        subscription.session = session;
        subscription.id = BigInteger.valueOf(++lastId);
        subscriptions.put(subscription.id, subscription);
        ListenEventResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
        response.setEventId(subscription.id);
        return response;
    }

    /**
     * Ends the session's subscriptions among the ids; SERVICE_QUERY_NO_RESULT when none was one.
     */
    public synchronized Response cancel(CancelEventRequest request, RequestHandler.Session session) {
        boolean cancelled = false;
        for (BigInteger id : request.getIds() == null ? Collections.<BigInteger>emptyList() : request.getIds()) {
            Subscription subscription = subscriptions.get(id);
            if (subscription != null && subscription.session == session) {
                subscriptions.remove(id);
                cancelled = true;
            }
        }
        return RequestHandler.answer(request, cancelled ? ErrorCode.SUCCESS : ErrorCode.SERVICE_QUERY_NO_RESULT);
    }

    /**
     * Hands out the oldest unfetched event of one of the session's subscriptions.
     */
    public synchronized Response fetch(FetchEventRequest request, RequestHandler.Session session) {
        Subscription subscription = subscriptions.get(request.getEventId());
        if (subscription == null || subscription.session != session) {
            return RequestHandler.answer(request, ErrorCode.SERVICE_QUERY_NO_RESULT);
        }
        Message event = subscription.queue.poll();
        FetchEventResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
        response.setType(subscription.dataType);
        response.setData(event == null ? new byte[0] : event.toRlp());
        return response;
    }

    /**
     * Ends every subscription of a session (its connection is gone).
     */
    public synchronized void drop(RequestHandler.Session session) {
        Iterator<Subscription> iterator = subscriptions.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().session == session) {
                iterator.remove();
            }
        }
    }

    /**
     * Computes the events of every block after the last one seen up to block, in block order.
     */
    @Override
    public synchronized void onBlock(Block block) {
        BigInteger number = block.getBlockHeader().getNumber();
        while (lastBlock.compareTo(number) < 0) {
            lastBlock = lastBlock.add(BigInteger.ONE);
            Block next = ledger.getBlock(lastBlock);
            if (next != null) {
                deliver(next);
            }
        }
    }

    private void deliver(Block block) {
        Set<Identity> named = new HashSet<Identity>();
        List<Transaction> txs = block.getBlockBody().getTransactionList();
        List<TransactionReceipt> receipts = block.getBlockBody().getReceiptList();
        for (int i = 0; i < txs.size(); i++) {
            if (receipts.get(i).getResult() == 0) {
                named.add(txs.get(i).getFrom());
                named.add(txs.get(i).getTo());
            }
        }
        for (Subscription subscription : new ArrayList<Subscription>(subscriptions.values())) {
            Message event = subscription.eventOf(block, named);
            if (event == null) {
                continue;
            }
            if (subscription.model == EventModelType.PULL) {
                subscription.queue.add(event);
            } else if (!subscription.session.push(event)) {
                drop(subscription.session);
            }
        }
    }

    /**
     * One subscription.
     */
    private final class Subscription {
        private final EventDataType dataType;
        private final EventModelType model;
        private final Identity target;
        private final Set<String> topics;
        private final Deque<Message> queue = new ArrayDeque<Message>();
        private BigInteger id;
        private RequestHandler.Session session;

        Subscription(EventDataType dataType, EventModelType model, Identity target, Set<String> topics) {
            this.dataType = dataType;
            this.model = model;
            this.target = target;
            this.topics = topics;
        }

        /**
         * @return the subscription's event of the block, null when it has none
         */
        Message eventOf(Block block, Set<Identity> named) {
            switch (dataType) {
                case ACCOUNT:
                case CONTRACT: {
                    Account account = named.contains(target) ? ledger.getAccount(target) : null;
                    if (account == null || (account instanceof Contract) != (dataType == EventDataType.CONTRACT)) {
                        return null;
                    }
                    return dataType == EventDataType.ACCOUNT
                            ? new PushAccountEvent(id, new ArrayList<Account>(Collections.singletonList(account)))
                            : new PushContractEvent(id, new ArrayList<Contract>(Collections.singletonList((Contract) account)));
                }
                case TOPIC:
                    return topicsOf(block);
                default:
                    return new PushBlockEvent(id, new ArrayList<BlockHeader>(
                            Collections.singletonList(block.getBlockHeader())));
            }
        }

        private Message topicsOf(Block block) {
            List<EventTopicResult> results = new ArrayList<EventTopicResult>();
            List<Transaction> txs = block.getBlockBody().getTransactionList();
            List<TransactionReceipt> receipts = block.getBlockBody().getReceiptList();
            for (int i = 0; i < receipts.size(); i++) {
                for (LogEntry log : receipts.get(i).getLogs()) {
                    for (String topic : log.getTopics()) {
                        if (topics.contains(topic)) {
                            results.add(new EventTopicResult(topic, log.getLogData(), log.getTo(), txs.get(i).getHash()));
                        }
                    }
                }
            }
            return results.isEmpty() ? null : new PushTopicsEvent(id, results);
        }
    }
}
