package com.evrifen.mychain.baas.tool.restclient.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.service.EventService;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockBody;
import com.alipay.mychain.sdk.domain.event.EventTopicResult;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Reliable event task over the REST gateway: the counterpart of the SDK's ReliableEventTask, which
 * talks to a node directly. Each run pulls the blocks after the last processed one (at most 100),
 * matches the log topics of their receipts and hands the matches to the handler in one
 * PushTopicsEvent.
 * <p>
 * The last processed height is kept by the gateway under the event id (GETEVENTTOPICBLOCKNUM /
 * UPDATEEVENTTOPICBLOCKNUM), so a restarted client resumes where it stopped. A new event id starts
 * at the chain's current block. Blocks are read with QUERYLASTBLOCK and QUERYBLOCK, whose data is
 * the block's JSON ({@link Block#toJson}). If any call fails the run throws and the same range is
 * pulled again next time.
 */
public class RestClientReliableEventTask extends AbstractTask {

    /**
     * Most blocks pulled in one run.
     */
    private static final int MAX_BLOCKS_PER_RUN = 100;

    /**
     * Key of the stored progress; two tasks sharing an id advance the same height.
     */
    private final String eventId;

    private final String bizid;

    private final RestClient restClient;

    private final IEventCallback handler;

    /**
     * Topics in the form that receipt logs carry them; matched by string equality.
     */
    private final Set<String> filteredTopics;

    /**
     * Pause in ms between two block pulls; 0 means no pause.
     */
    private final int blockPullInterval;

    /**
     * Height of the last processed block; read from the gateway on the first run.
     */
    private BigInteger lastProcessedBlockNumber;

    /**
     * @param eventId           event id, under which the gateway keeps the progress
     * @param bizid             chain id
     * @param restClient        gateway client
     * @param handler           event callback
     * @param topics            topics to listen to
     * @param vmTypeEnum        contract VM type, which decides how topics are encoded
     * @param isPlainTopic      whether the topics are plain text
     * @param intervalMs        interval between runs in ms
     * @param blockPullInterval pause between block pulls in ms
     */
    public RestClientReliableEventTask(String eventId, String bizid, RestClient restClient, IEventCallback handler,
                                       List<String> topics, VMTypeEnum vmTypeEnum, Boolean isPlainTopic,
                                       int intervalMs, int blockPullInterval) {
        super(intervalMs, TaskType.ALWAYS, AbstractLoggerFactory.getInstance(RestClientReliableEventTask.class));
        this.eventId = eventId;
        this.bizid = bizid;
        this.restClient = restClient;
        this.handler = handler;
        // Topics are converted once here; a null topic list throws on construction.
        this.filteredTopics = constructFilterTopics(topics, vmTypeEnum, isPlainTopic);
        this.blockPullInterval = blockPullInterval;
    }

    @Override
    public void run() {
        // Read lazily so the constructor makes no gateway call; if the read throws, the field
        // stays null and the next run tries again.
        if (lastProcessedBlockNumber == null) {
            lastProcessedBlockNumber = queryProcessedBlockNumber();
        }

        BigInteger lastChainBlockNumber = queryBlock(Method.QUERYLASTBLOCK, "").getBlockHeader().getNumber();
        // Nothing new, or the stored height is ahead of the chain: the run ends without touching
        // the progress.
        if (lastChainBlockNumber.compareTo(lastProcessedBlockNumber) <= 0) {
            return;
        }

        BigInteger start = lastProcessedBlockNumber.add(BigInteger.ONE);
        // Example: last processed 250, chain head 400; the gap 150 exceeds 100, so start is 251
        // and end 350. With head 320 the gap is 70 and end is 320.
        BigInteger end = lastChainBlockNumber.subtract(lastProcessedBlockNumber)
                .compareTo(BigInteger.valueOf(MAX_BLOCKS_PER_RUN)) > 0
                ? lastProcessedBlockNumber.add(BigInteger.valueOf(MAX_BLOCKS_PER_RUN)) : lastChainBlockNumber;

        List<EventTopicResult> results = new ArrayList<EventTopicResult>();
        for (BigInteger number = start; number.compareTo(end) <= 0; number = number.add(BigInteger.ONE)) {
            // The pause falls only between pulls, so a one-block range never sleeps.
            if (blockPullInterval > 0 && number.compareTo(start) > 0) {
                pause();
            }
            JSONObject request = new JSONObject();
            // Sent as a decimal string, so heights of any size pass through JSON.
            request.put("blockNumber", number.toString());
            BlockBody body = queryBlock(Method.QUERYBLOCK, request.toJSONString()).getBlockBody();
            collectResults(body, results);
        }

        // Events of the whole range go out in one push; the progress moves on even when nothing
        // matched.
        if (!results.isEmpty()) {
            handler.onEvent(new PushTopicsEvent(BigInteger.ONE, results));
        }
        // The handler has already run; if this update throws, the same range is pulled next run
        // and its events go to the handler again.
        updateProcessedBlockNumber(end);
        lastProcessedBlockNumber = end;
    }

    /**
     * Receipt i of a block belongs to transaction i of the same block.
     */
    private void collectResults(BlockBody body, List<EventTopicResult> results) {
        List<TransactionReceipt> receipts = body.getReceiptList();
        for (int i = 0; i < receipts.size(); i++) {
            List<LogEntry> logEntries = receipts.get(i).getLogs();
            // A receipt without logs is skipped; a transaction list shorter than the receipt list
            // makes get(i) throw.
            if (logEntries == null) {
                continue;
            }
            Hash txHash = body.getTransactionList().get(i).getHash();
            for (LogEntry logEntry : logEntries) {
                for (String topic : logEntry.getTopics()) {
                    // One result per matching topic, so a log with two listened topics gives two
                    // results.
                    if (filteredTopics.contains(topic)) {
                        results.add(new EventTopicResult(topic, logEntry.getLogData(), logEntry.getTo(), txHash));
                    }
                }
            }
        }
    }

    private BigInteger queryProcessedBlockNumber() {
        JSONObject request = new JSONObject();
        request.put("eventId", eventId);
        BaseResp resp = call(request.toJSONString(), Method.GETEVENTTOPICBLOCKNUM, true);
        // mustSucceed is true, so a failed answer has already thrown; only an empty stored value
        // falls through.
        if (resp.isSuccess() && StringUtils.isNotBlank(resp.getData())) {
            // Data is decimal text; anything else throws NumberFormatException.
            return new BigInteger(resp.getData().trim());
        }
        // No progress kept for this event id yet: listen from the current block on.
        BigInteger current = queryBlock(Method.QUERYLASTBLOCK, "").getBlockHeader().getNumber();
        // Stored at once so a restart before the first full run resumes from this height, not a
        // later head.
        updateProcessedBlockNumber(current);
        return current;
    }

    private void updateProcessedBlockNumber(BigInteger blockNumber) {
        call(restClient.createUpdateEventTopicRequestStr(eventId, blockNumber.toString(), false),
                Method.UPDATEEVENTTOPICBLOCKNUM, true);
    }

    private Block queryBlock(Method method, String requestStr) {
        BaseResp resp = call(requestStr, method, true);
        Block block = new Block();
        block.fromJson(JSON.parseObject(resp.getData()));
        return block;
    }

    private BaseResp call(String requestStr, Method method, boolean mustSucceed) {
        BaseResp resp;
        try {
            resp = restClient.chainCall("", bizid, requestStr, method);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("reliable event task " + eventId + ": " + method + " failed", e);
        }
        // Every call in this class passes true, so any failed answer ends the run.
        if (mustSucceed && !resp.isSuccess()) {
            throw new RuntimeException("reliable event task " + eventId + ": " + method + " failed, code:["
                    + resp.getCode() + "] msg:[" + resp.getData() + "]");
        }
        return resp;
    }

    private void pause() {
        try {
            Thread.sleep(blockPullInterval);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the thread's owner still sees it after the run ends.
            Thread.currentThread().interrupt();
            throw new RuntimeException("reliable event task " + eventId + " interrupted", e);
        }
    }

    /**
     * Turns the requested topics into the strings that receipt logs carry, by the same rules as the
     * SDK's ReliableEventTask: the SDK's own topic names stay as they are; otherwise plain topics
     * become the hex of their ISO-8859-1 bytes, EVM topics the hex of their Keccak hash and WASM or
     * JAVA topics the hex of their UTF-8 bytes.
     */
    private static Set<String> constructFilterTopics(List<String> topics, VMTypeEnum vmType, Boolean isPlainTopic) {
        Set<String> filtered = new HashSet<String>();
        for (String topic : topics) {
            // The SDK's topic names are checked first, so they are never hashed, even for EVM.
            if (EventService.getTOPICS().contains(topic)) {
                filtered.add(topic);
            } else if (Boolean.TRUE.equals(isPlainTopic)) {
                // Characters outside ISO-8859-1 become '?' before the hex conversion.
                filtered.add(ByteUtils.toHexString(topic.getBytes(StandardCharsets.ISO_8859_1)));
            } else if (vmType == VMTypeEnum.EVM) {
                filtered.add(ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.Keccak)
                        .hash(topic.getBytes(StandardCharsets.UTF_8))));
            } else if (vmType == VMTypeEnum.WASM || vmType == VMTypeEnum.JAVA) {
                // A topic that is neither plain nor of these VM types is dropped, so it never
                // matches.
                filtered.add(ByteUtils.toHexString(topic.getBytes(StandardCharsets.UTF_8)));
            }
        }
        return filtered;
    }
}
