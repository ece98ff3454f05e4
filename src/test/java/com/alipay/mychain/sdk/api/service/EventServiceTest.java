/*
 * Starts one NodeStandIn node and an admin client, and creates the account bob before any test
 * runs. Each test subscribes through EventService with a handler that adds every message to its
 * own LinkedBlockingQueue, makes the transaction that should raise the event, and takes the
 * message with next. A listen call returns an id that the matching unListen call takes, and ZERO
 * means the subscription was refused. Most tests unsubscribe at their end, so their handlers stop
 * receiving the events that later tests' transactions raise.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.callback.IProcessBlockHandler;
import com.alipay.mychain.sdk.api.service.event.EventInfo;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.event.EventModelType;
import com.alipay.mychain.sdk.domain.event.EventTopicResult;
import com.alipay.mychain.sdk.message.Message;
import com.alipay.mychain.sdk.message.event.PushAccountEvent;
import com.alipay.mychain.sdk.message.event.PushBlockEvent;
import com.alipay.mychain.sdk.message.event.PushContractEvent;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMParameter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * EventService against the chain node stand-in: pushed, pulled and reliable-topic events of the
 * blocks that transactions of the genesis account "admin" make.
 */
class EventServiceTest {

    private static NodeStandIn node;
    private static MychainClient client;
    private static EventService events;
    /**
     * Target of every transfer and deposit; the account is created in start, so it exists before
     * any test subscribes.
     */
    private static Identity bob;

    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        events = client.getEventService();
        bob = Utils.getIdentityByName("bob");
        assertTrue(client.getAccountService().createAccount(new CreateAccountRequest(NodeStandIn.adminId(),
                NodeStandIn.newAccount("bob", NodeStandIn.newKey()))).isSuccess());
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    /**
     * Transfers the given amount from admin to bob and fails the test unless it succeeds; the
     * receipt is returned so callers can compare its hash or block number with the event.
     */
    private static TransactionReceiptResponse transferToBob(long value) {
        TransactionReceiptResponse response = client.getAccountService().transferBalance(
                new TransferBalanceRequest(NodeStandIn.adminId(), bob, BigInteger.valueOf(value)));
        assertTrue(response.isSuccess());
        return response;
    }

    /**
     * Deposits the bytes of "event" from admin to bob with zero value, asserting success, and
     * returns the receipt for the same comparisons.
     */
    private static TransactionReceiptResponse deposit() {
        TransactionReceiptResponse response = client.getAccountService().depositData(new DepositDataRequest(
                NodeStandIn.adminId(), bob, ByteUtils.stringToByteArray("event"), BigInteger.ZERO));
        assertTrue(response.isSuccess());
        return response;
    }

    /**
     * Waits up to 5 seconds for the next message; poll returns null on timeout, which fails with
     * the named type. The exact-class check comes before the cast, so the unchecked cast cannot
     * hand back a wrong type.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Message> T next(BlockingQueue<Message> queue, Class<T> type) throws InterruptedException {
        Message message = queue.poll(5, TimeUnit.SECONDS);
        assertNotNull(message, "no " + type.getSimpleName() + " came");
        assertEquals(type, message.getClass());
        return (T) message;
    }

    @Test
    void pushesAccountEventsUntilUnlistened() throws InterruptedException {
        BlockingQueue<Message> accountEvents = new LinkedBlockingQueue<Message>();
        // A non-zero id shows that the node accepted the subscription.
        BigInteger id = events.listenAccount(bob, accountEvents::add, EventModelType.PUSH);
        assertNotEquals(BigInteger.ZERO, id);
        // The balance is read before the transfer: if bob held b, the event must report b + 7.
        BigInteger balance = client.getQueryService().queryAccount(bob).getAccount().getBalance();

        transferToBob(7);
        PushAccountEvent event = next(accountEvents, PushAccountEvent.class);
        assertEquals(bob, event.getAccounts().get(0).getIdentity());
        assertEquals(balance.add(BigInteger.valueOf(7)), event.getAccounts().get(0).getBalance());

        // The first unlisten removes the subscription; the second finds no such id and returns
        // false.
        assertTrue(events.unListenAccount(id));
        assertFalse(events.unListenAccount(id));
        // A block listener serves as a marker. The test relies on its block event for the second
        // transfer arriving, and by then the removed account listener must still have delivered
        // nothing.
        BlockingQueue<Message> blockEvents = new LinkedBlockingQueue<Message>();
        BigInteger blockId = events.listenBlock(blockEvents::add, EventModelType.PUSH);
        transferToBob(1);
        next(blockEvents, PushBlockEvent.class);
        assertTrue(accountEvents.isEmpty());
        assertTrue(events.unListenBlock(blockId));
    }

    @Test
    void pushesContractEvents() throws InterruptedException {
        Identity contract = Utils.getIdentityByName("event-contract");
        assertTrue(client.getContractService().deployContract(new DeployContractRequest(NodeStandIn.adminId(),
                contract, ByteUtils.hexStringToBytes("6080604052"), VMTypeEnum.EVM, new EVMParameter(),
                BigInteger.ZERO)).isSuccess());
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        BigInteger id = events.listenContract(contract, queue::add, EventModelType.PUSH);

        assertTrue(client.getContractService().callContract(new CallContractRequest(NodeStandIn.adminId(), contract,
                new EVMParameter("set(uint256)").addUint(BigInteger.ONE), BigInteger.ZERO, VMTypeEnum.EVM))
                .isSuccess());
        PushContractEvent event = next(queue, PushContractEvent.class);
        assertEquals(contract, event.getContracts().get(0).getIdentity());
        assertTrue(events.unListenContract(id));
    }

    @Test
    void pushesTopicEventsOfTheListenedTopics() throws InterruptedException {
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        // Only the "transfer_balance" topic is listened to, so the deposit made first must not be
        // the message taken; the first result has to carry the transfer's hash.
        BigInteger id = events.listenTopics(Collections.singletonList("transfer_balance"), queue::add, VMTypeEnum.EVM,
                EventModelType.PUSH);
        deposit();
        TransactionReceiptResponse transfer = transferToBob(3);

        EventTopicResult result = next(queue, PushTopicsEvent.class).getResults().get(0);
        assertEquals("transfer_balance", result.getTopic());
        assertEquals(transfer.getTxHash(), result.getTxHash());
        assertTrue(events.unListenTopics(id));
        // The same listen with the NATIVE VM type is refused and returns ZERO.
        assertEquals(BigInteger.ZERO, events.listenTopics(Collections.singletonList("x"), queue::add,
                VMTypeEnum.NATIVE, EventModelType.PUSH));
    }

    @Test
    void pushesBlockEvents() throws InterruptedException {
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        BigInteger id = events.listenBlock(queue::add, EventModelType.PUSH);
        TransactionReceiptResponse deposit = deposit();
        // The first header in the block event must be the block that the deposit landed in.
        assertEquals(deposit.getBlockNumber(), next(queue, PushBlockEvent.class).getBlockHeaders().get(0).getNumber());
        assertTrue(events.unListenBlock(id));
    }

    @Test
    void pullsEventsByFetching() throws InterruptedException {
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        // The PULL model still delivers through the handler, and its messages have the class
        // PushAccountEvent.
        BigInteger id = events.listenAccount(bob, queue::add, EventModelType.PULL);
        assertNotEquals(BigInteger.ZERO, id);
        transferToBob(2);
        assertEquals(bob, next(queue, PushAccountEvent.class).getAccounts().get(0).getIdentity());
        assertTrue(events.unListenAccount(id));
    }

    @Test
    void subscribesAgainAfterAReconnect() throws InterruptedException {
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        BigInteger id = events.listenBlock(queue::add, EventModelType.PUSH);
        // The event manager's registrations give the server-side id, saved so that a new
        // subscription after the reconnect can be detected.
        List<EventInfo> subscribed = events.getEventManager().getAllEvent();
        BigInteger serverId = subscribed.get(0).getServerEventId();
        // After the connections drop, the loop polls every 50 ms, at most 100 times (5 seconds),
        // until a registration exists again with a different server id.
        node.getNode().dropConnections();
        for (int i = 0; i < 100 && (subscribed.isEmpty() || serverId.equals(subscribed.get(0).getServerEventId())); i++) {
            Thread.sleep(50);
            subscribed = events.getEventManager().getAllEvent();
        }
        TransactionReceiptResponse deposit = deposit();
        assertEquals(deposit.getBlockNumber(), next(queue, PushBlockEvent.class).getBlockHeaders().get(0).getNumber());
        // The renewed registration has a new user id, so unlistening has to use that id and not
        // the one returned at the start.
        assertNotEquals(id, subscribed.get(0).getUserEventId());
        assertTrue(events.unListenBlock(subscribed.get(0).getUserEventId()));
    }

    @Test
    void refusesAnInvalidSubscription() {
        // The zero identity is refused with id ZERO, and unlistening an id never handed out
        // returns false.
        assertEquals(BigInteger.ZERO, events.listenAccount(Identity.ZERO, message -> { }, EventModelType.PUSH));
        assertFalse(events.unListenTopics(BigInteger.valueOf(12345)));
    }

    @Test
    void listensTopicsReliablyAfterTheLastProcessedBlock() throws InterruptedException {
        // A one-element array lets the anonymous handler update the value. It starts at the block
        // of a deposit made before listening, which marks that block as already processed.
        BigInteger[] processed = {deposit().getBlockNumber()};
        IProcessBlockHandler progress = new IProcessBlockHandler() {
            @Override
            public BigInteger getProcessedBlock() {
                return processed[0];
            }

            @Override
            public void updateProcessedBlock(BigInteger blockNumber) {
                processed[0] = blockNumber;
            }
        };
        BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();
        // The returned task id is what unlistenTopicsReliably takes to stop the listener.
        Long taskId = events.listenTopicsReliably(Collections.singletonList("deposit_data"), queue::add, progress,
                VMTypeEnum.EVM, false);
        TransactionReceiptResponse deposit = deposit();

        // The first result must be the deposit made after listening, not the earlier one whose
        // block was marked processed.
        EventTopicResult result = next(queue, PushTopicsEvent.class).getResults().get(0);
        assertEquals("deposit_data", result.getTopic());
        assertEquals(deposit.getTxHash(), result.getTxHash());
        assertTrue(events.unlistenTopicsReliably(taskId));
    }
}
