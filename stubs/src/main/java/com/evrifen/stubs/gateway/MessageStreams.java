/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class is its message service (MQ).
 */
package com.evrifen.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.evrifen.mychain.baas.tool.restclient.model.MQAckResponse;
import com.evrifen.mychain.baas.tool.restclient.model.MQMessage;
import com.evrifen.mychain.rest.model.MQConsumerConfig;
import com.evrifen.mychain.rest.model.ReceiptDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The message service of the gateway's chains. While it is open for a chain, every transaction the
 * gateway carries to that chain becomes one message in the chain's stream once its receipt is known:
 * the body is the receipt JSON (as QUERYRECEIPT answers it), the tag what the client called.
 * <p>
 * Each consumer group reads the whole stream on its own. A consumed message is locked for the
 * consumer (lockSeconds, default {@link #DEFAULT_LOCK_SECONDS}) under a new receipt handle; acking
 * that handle removes the message for the group, otherwise it is handed out again once the lock
 * ends.
 */
public class MessageStreams implements ChainRelay.RelayListener {

    private static final int DEFAULT_LOCK_SECONDS = 30;

    private static final int MAX_WAIT_SECONDS = 30;

    private static final long WAIT_STEP_MS = 50;

    private final String network;

    private final String streamId;

    private final String group;

    private final Set<String> openChains = new HashSet<String>();

    private final Map<String, List<Published>> streams = new HashMap<String, List<Published>>();

    private final Map<String, Map<String, Delivery>> groups = new HashMap<String, Map<String, Delivery>>();

    /**
     * @param network  the network name of every chain's stream
     * @param streamId the stream id of every chain's stream
     * @param group    the group consumers are told to use
     */
    public MessageStreams(String network, String streamId, String group) {
        this.network = network;
        this.streamId = streamId;
        this.group = group;
    }

    public synchronized void open(String bizId) {
        openChains.add(bizId);
    }

    public synchronized void close(String bizId) {
        openChains.remove(bizId);
    }

    public synchronized boolean isOpen(String bizId) {
        return openChains.contains(bizId);
    }

    /**
     * @return how a tenant consumes the chain's messages
     */
    public synchronized MQConsumerConfig consumerConfig(String tenantId, String bizId) {
        MQConsumerConfig config = new MQConsumerConfig();
        config.setTenantId(tenantId);
        config.setBizId(bizId);
        config.setOpen(openChains.contains(bizId));
        config.setNetwork(network);
        config.setStreamId(streamId);
        config.setGroup(group);
        return config;
    }

    @Override
    public void onDone(ChainRelay.Relay relay) {
        ReceiptDecoration receipt = relay.getDecoration();
        if (receipt != null) {
            publish(relay.getBizid(), relay.getTag(), JSON.toJSONString(receipt));
        }
    }

    /**
     * Adds a message to the chain's stream when its message service is open.
     */
    private synchronized void publish(String bizId, String tag, String body) {
        if (!openChains.contains(bizId)) {
            return;
        }
        List<Published> stream = streams.get(bizId);
        if (stream == null) {
            stream = new ArrayList<Published>();
            streams.put(bizId, stream);
        }
        stream.add(new Published(UUID.randomUUID().toString(), body, tag, System.currentTimeMillis()));
        notifyAll();
    }

    /**
     * Hands out up to numOfMessages messages that are neither acked nor locked for the group, waiting
     * up to waitSeconds for one when there is none.
     *
     * @throws Refusal "404" for another network or stream, "403" when the message service is closed
     */
    public synchronized List<MQMessage> consume(String bizId, String networkName, String stream, String groupName,
                                                int numOfMessages, int waitSeconds, Integer lockSeconds)
            throws Refusal {
        check(bizId, networkName, stream);
        long deadline = System.currentTimeMillis() + 1000L * Math.max(0, Math.min(waitSeconds, MAX_WAIT_SECONDS));
        List<MQMessage> messages = take(bizId, groupName, numOfMessages, lockSeconds);
        while (messages.isEmpty() && System.currentTimeMillis() < deadline) {
            try {
                wait(Math.max(1, Math.min(WAIT_STEP_MS, deadline - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
            messages = take(bizId, groupName, numOfMessages, lockSeconds);
        }
        return messages;
    }

    /**
     * Acks consumed messages by their receipt handles.
     *
     * @return one result per handle: error_code 0, or 404 for a handle the group does not hold
     */
    public synchronized List<MQAckResponse> ack(String bizId, String networkName, String stream, String groupName,
                                                List<String> handles) throws Refusal {
        check(bizId, networkName, stream);
        Map<String, Delivery> deliveries = deliveries(bizId, groupName);
        List<MQAckResponse> results = new ArrayList<MQAckResponse>();
        for (String handle : handles) {
            MQAckResponse result = new MQAckResponse();
            result.setReceipt_handle(handle);
            Delivery delivery = null;
            for (Delivery candidate : deliveries.values()) {
                if (!candidate.acked && handle != null && handle.equals(candidate.handle)) {
                    delivery = candidate;
                }
            }
            if (delivery == null) {
                result.setError_code(404);
                result.setError_message("no consumed message has the receipt handle " + handle);
            } else {
                delivery.acked = true;
                result.setError_code(0);
                result.setError_message("");
            }
            results.add(result);
        }
        return results;
    }

    private void check(String bizId, String networkName, String stream) throws Refusal {
        if (!network.equals(networkName) || !streamId.equals(stream)) {
            throw new Refusal("404", "chain " + bizId + " has no stream " + stream + " in network " + networkName);
        }
        if (!openChains.contains(bizId)) {
            throw new Refusal("403", "the message service of chain " + bizId + " is not open");
        }
    }

    private List<MQMessage> take(String bizId, String groupName, int numOfMessages, Integer lockSeconds) {
        List<MQMessage> messages = new ArrayList<MQMessage>();
        List<Published> stream = streams.get(bizId);
        if (stream == null) {
            return messages;
        }
        Map<String, Delivery> deliveries = deliveries(bizId, groupName);
        long now = System.currentTimeMillis();
        long lockMs = 1000L * (lockSeconds == null ? DEFAULT_LOCK_SECONDS : lockSeconds);
        for (Published published : stream) {
            if (messages.size() >= numOfMessages) {
                break;
            }
            Delivery delivery = deliveries.get(published.id);
            if (delivery == null) {
                delivery = new Delivery();
                deliveries.put(published.id, delivery);
            }
            if (delivery.acked || delivery.visibleAt > now) {
                continue;
            }
            delivery.handle = UUID.randomUUID().toString();
            delivery.consumedTimes++;
            if (delivery.firstConsumeTime == null) {
                delivery.firstConsumeTime = now;
            }
            delivery.visibleAt = now + lockMs;
            MQMessage message = new MQMessage();
            message.setMessage_id(published.id);
            message.setMessage_body(published.body);
            message.setTag(published.tag);
            message.setPublish_time(published.time);
            message.setReceipt_handle(delivery.handle);
            message.setConsumed_times(delivery.consumedTimes);
            message.setFirst_consume_time(delivery.firstConsumeTime);
            message.setNext_consume_time(delivery.visibleAt);
            messages.add(message);
        }
        return messages;
    }

    private Map<String, Delivery> deliveries(String bizId, String groupName) {
        String key = bizId + "/" + (groupName == null ? group : groupName);
        Map<String, Delivery> deliveries = groups.get(key);
        if (deliveries == null) {
            deliveries = new LinkedHashMap<String, Delivery>();
            groups.put(key, deliveries);
        }
        return deliveries;
    }

    private static final class Published {
        private final String id;
        private final String body;
        private final String tag;
        private final long time;

        private Published(String id, String body, String tag, long time) {
            this.id = id;
            this.body = body;
            this.tag = tag;
            this.time = time;
        }
    }

    private static final class Delivery {
        private boolean acked;
        private long visibleAt;
        private String handle;
        private long consumedTimes;
        private Long firstConsumeTime;
    }
}
