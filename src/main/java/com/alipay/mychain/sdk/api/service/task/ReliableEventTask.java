/*
 * Polls the chain for new blocks and delivers matching contract events found in their receipts.
 * Each run reads the last processed height from IProcessBlockHandler and the chain's latest
 * height. It then fetches receipts block by block for at most 100 blocks. Every log topic found in
 * the precomputed filter set is collected into one PushTopicsEvent, and the batch end is recorded
 * as processed. The constructor converts topic names once into the form they take in logs, based
 * on whether they are plain and on the VM type.
 */
package com.alipay.mychain.sdk.api.service.task;

import com.alipay.mychain.sdk.api.callback.IEventCallback;
import com.alipay.mychain.sdk.api.callback.IProcessBlockHandler;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.alipay.mychain.sdk.api.service.EventService;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.event.EventTopicResult;
import com.alipay.mychain.sdk.domain.transaction.LogEntry;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.message.event.PushTopicsEvent;
import com.alipay.mychain.sdk.message.query.QueryBlockTxReceiptsRequest;
import com.alipay.mychain.sdk.message.query.QueryBlockTxReceiptsResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderRequest;
import com.alipay.mychain.sdk.message.query.QueryLastBlockHeaderResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.AbstractTask;
import com.alipay.mychain.sdk.task.TaskType;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reliable Event Task.
 *
 */
public class ReliableEventTask extends AbstractTask {

    private final INetwork network; //网络层
    private final IEventCallback handler; //回调对象
    private final IProcessBlockHandler processBlockHandler;
    /**
     * Topics in the encoded form compared against LogEntry topics; built once in the constructor.
     */
    private final Set<String> filteredTopics;
    /**
     * When null, requests carry no group ID.
     */
    private BaseFixedSizeByteArray.Fixed20ByteArray myChainId;

    /**
     * 构造函数.
     *
     * @param network             网络层对象
     * @param handler             Event回调
     * @param processBlockHandler Block处理类
     * @param topics              主题集合
     * @param vmTypeEnum          VM类型
     * @param isPlainTopic        是否明文主题
     * @param intervalMs          时间间隔
     * @param logger              日志
     */
    public ReliableEventTask(INetwork network, IEventCallback handler, IProcessBlockHandler processBlockHandler,
                             List<String> topics, VMTypeEnum vmTypeEnum, Boolean isPlainTopic,
                             Integer intervalMs, ILogger logger) {
        super(intervalMs, TaskType.ALWAYS, logger);
        this.network = network;
        this.handler = handler;
        this.processBlockHandler = processBlockHandler;
        this.filteredTopics = contructFilterTopics(topics, vmTypeEnum, isPlainTopic);
    }

    /**
     * 构造函数.
     *
     * @param network             网络层对象
     * @param handler             Event回调
     * @param processBlockHandler Block处理类
     * @param topics              主题集合
     * @param vmTypeEnum          VM类型
     * @param isPlainTopic        是否明文主题
     * @param intervalMs          时间间隔
     * @param logger              日志
     * @param myChainId           - the sub-chain ID
     */
    public ReliableEventTask(INetwork network, IEventCallback handler, IProcessBlockHandler processBlockHandler,
                             List<String> topics, VMTypeEnum vmTypeEnum, Boolean isPlainTopic,
                             Integer intervalMs, ILogger logger, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        super(intervalMs, TaskType.ALWAYS, logger);
        this.network = network;
        this.handler = handler;
        this.processBlockHandler = processBlockHandler;
        this.filteredTopics = contructFilterTopics(topics, vmTypeEnum, isPlainTopic);
        this.myChainId = myChainId;
    }

    /**
     * 执行任务.
     */
    @Override
    public void run() {
        // The handler holds progress: this is the highest block already scanned, and run writes it
        // only through updateProcessedBlock at the end.
        BigInteger lastProcessedBlockNumber = processBlockHandler.getProcessedBlock();

        QueryLastBlockHeaderRequest queryLastBlockHeaderRequest = new QueryLastBlockHeaderRequest();
        if (this.myChainId != null) {
            queryLastBlockHeaderRequest.setGroupId(this.myChainId);
        }
        //拉取最新的header
        QueryLastBlockHeaderResponse queryLastBlockHeaderResponse =
                (QueryLastBlockHeaderResponse) network.sendSyncRequest(queryLastBlockHeaderRequest, new Hash(), 1000);

        // The latest header comes from a synchronous query with a 1000 ms timeout; nothing is done
        // unless the chain is ahead of the processed height.
        BigInteger lastChainBlockNumber = queryLastBlockHeaderResponse.getHeader().getNumber();

        //无可用区块数据
        if (lastChainBlockNumber.compareTo(lastProcessedBlockNumber) <= 0) {
            return;
        }

        BigInteger start = lastProcessedBlockNumber.add(BigInteger.ONE);
        // The batch is capped at 100 blocks. Example: with processed 50 and chain height 300, 300
        // - 50 = 250 > 100, so end is 150 and blocks 51 to 150 are scanned. With chain height 120,
        // end is 120.
        BigInteger end = lastChainBlockNumber.subtract(lastProcessedBlockNumber).compareTo(BigInteger.valueOf(100)) > 0 ?
                lastProcessedBlockNumber.add(BigInteger.valueOf(100)) : lastChainBlockNumber;

        List<EventTopicResult> results = new ArrayList<EventTopicResult>();

        // Each block is fetched with its own synchronous request, using a 3000 ms timeout.
        for (; start.compareTo(end) <= 0; start = start.add(BigInteger.ONE)) {
            QueryBlockTxReceiptsRequest queryBlockTxReceiptsRequest = new QueryBlockTxReceiptsRequest(start);
            if (this.myChainId != null) {
                queryBlockTxReceiptsRequest.setGroupId(this.myChainId);
            }
            QueryBlockTxReceiptsResponse queryBlockTxReceiptsResponse =
                    (QueryBlockTxReceiptsResponse) network.sendSyncRequest(queryBlockTxReceiptsRequest, new Hash(), 3000);

            List<TransactionReceipt> transactionReceipts = queryBlockTxReceiptsResponse.getBlockInfo().getReceiptList();
            List<Hash> hashes = queryBlockTxReceiptsResponse.getBlockInfo().getTxHashs();

            // Receipts and transaction hashes are paired by index, so hashes.get(i) relies on the
            // two lists being parallel.
            for (int i = 0; i < transactionReceipts.size(); ++i) {

                TransactionReceipt transactionReceipt = transactionReceipts.get(i);
                List<LogEntry> logEntries = transactionReceipt.getLogs();

                for (LogEntry logEntry : logEntries) {
                    List<String> realTopics = logEntry.getTopics();
                    // A log entry with several matching topics yields one result for each of them.
                    for (String topic : realTopics) {
                        if (filteredTopics.contains(topic)) {
                            EventTopicResult eventTopicResult = new EventTopicResult(topic, logEntry.getLogData(),
                                    logEntry.getTo(), hashes.get(i));
                            results.add(eventTopicResult);
                        }
                    }
                }
            }
        }

        if (!results.isEmpty()) {
            // All matches from the whole batch go into a single event. No event is sent when
            // nothing matched, but progress still advances.
            PushTopicsEvent pushTopicsEvent = new PushTopicsEvent(BigInteger.valueOf(1), results);
            handler.onEvent(pushTopicsEvent);
        }

        // Progress is saved only after delivery. If a fetch or onEvent throws, the same blocks are
        // scanned again on the next run, and events from that batch may be delivered twice.
        processBlockHandler.updateProcessedBlock(end);

    }

    /**
     * Names in EventService.getTOPICS() are kept verbatim in every branch. Otherwise, plain topics
     * become the hex of their ISO-8859-1 bytes. For EVM they become the hex of their Keccak hash,
     * and for WASM and JAVA the hex form of the string. Any other VM type with non-plain topics
     * yields an empty set, so nothing matches.
     */
    private Set<String> contructFilterTopics(List<String> topics, VMTypeEnum vmType, Boolean isPlaintTopic) {
        Set<String> filteredTopics = new HashSet<String>();
        if (isPlaintTopic) {
            for (String topic : topics) {
                if (EventService.getTOPICS().contains(topic)) {
                    filteredTopics.add(topic);
                } else {
                    try {
                        filteredTopics.add(ByteUtils.toHexString(topic.getBytes("iso-8859-1")));
                    } catch (Exception e) {
                        MychainSdkException.throwInvalidParameters(e.getMessage());
                    }
                }
            }
        } else if (VMTypeEnum.EVM.getCode() == vmType.getCode()) {
            for (String topic : topics) {
                if (EventService.getTOPICS().contains(topic)) {
                    filteredTopics.add(topic);
                } else {
                    // Keccak is fixed here whatever hash type the factory is configured with.
                    filteredTopics.add(ByteUtils.toHexString(HashFactory.getHash(HashTypeEnum.Keccak)
                            .hash(ByteUtils.stringToByteArray(topic))));
                }
            }
        } else if (VMTypeEnum.WASM.getCode() == vmType.getCode() || VMTypeEnum.JAVA.getCode() == vmType.getCode()) {
            for (String topic : topics) {
                if (EventService.getTOPICS().contains(topic)) {
                    filteredTopics.add(topic);
                } else {
                    filteredTopics.add(ByteUtils.toHexString(topic));
                }
            }
        }
        return filteredTopics;
    }
}
