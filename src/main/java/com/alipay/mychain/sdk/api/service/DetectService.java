package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.detect.DetectContractRequest;
import com.alipay.mychain.sdk.message.detect.DetectContractResponse;
import com.alipay.mychain.sdk.message.detect.MockConsensusRequest;
import com.alipay.mychain.sdk.message.detect.MockConsensusResponse;
import com.alipay.mychain.sdk.message.detect.NetDetectStatusRequest;
import com.alipay.mychain.sdk.message.detect.NetDetectStatusResponse;
import com.alipay.mychain.sdk.message.detect.QueryConsensusDiagnosticInfoRequest;
import com.alipay.mychain.sdk.message.detect.QueryConsensusDiagnosticInfoResponse;
import com.alipay.mychain.sdk.message.detect.ReplayBlockRequest;
import com.alipay.mychain.sdk.message.detect.ReplayBlockResponse;
import com.alipay.mychain.sdk.message.detect.ReplayTransactionRequest;
import com.alipay.mychain.sdk.message.detect.ReplayTransactionResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

import java.math.BigInteger;

/**
 * Diagnostics a node runs on request: replaying a block or a transaction, dry-running a contract
 * transaction, a mock consensus round, the state of its network links and its consensus
 * diagnostics. nodeId names the node that should run it. Each method sends one request through the
 * request path.
 */
public class DetectService extends BaseService {

    /**
     * All three collaborators go to BaseService. This class keeps no state of its own, so each
     * call stands alone.
     */
    public DetectService(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(network, timerTaskManager, env);
    }

    /**
     * Executes the block again and reports what it read and wrote.
     */
    public ReplayBlockResponse replayBlock(BigInteger blockNumber, Hash nodeId) {
        // Here the node id comes second, after the block number. Every other method in this class
        // takes nodeId first.
        return sendToChain(new ReplayBlockRequest(blockNumber, nodeId));
    }

    /**
     * Executes one transaction of the chain again and reports its state accesses.
     */
    public ReplayTransactionResponse replayTransaction(Hash nodeId, Hash txHash) {
        // Both arguments are Hash, so swapping nodeId and txHash still compiles. The request
        // constructor takes nodeId first.
        return sendToChain(new ReplayTransactionRequest(nodeId, txHash));
    }

    /**
     * Executes a contract transaction without putting it on chain. The transaction is sent as the
     * caller built it.
     */
    public DetectContractResponse detectContract(Hash nodeId, Transaction transaction) {
        return sendToChain(new DetectContractRequest(nodeId, transaction));
    }

    /**
     * Runs a consensus round on data without committing a block.
     */
    public MockConsensusResponse mockConsensus(Hash nodeId, byte[] data) {
        return sendToChain(new MockConsensusRequest(nodeId, data));
    }

    /**
     * The state of the node's links to its peers.
     */
    public NetDetectStatusResponse queryNetDetectStatus(Hash nodeId) {
        return sendToChain(new NetDetectStatusRequest(nodeId));
    }

    /**
     * Asks the node named by nodeId for its consensus diagnostics. The reply is whatever
     * sendToChain returns for this request.
     */
    public QueryConsensusDiagnosticInfoResponse queryConsensusDiagnosticInfo(Hash nodeId) {
        return sendToChain(new QueryConsensusDiagnosticInfoRequest(nodeId));
    }
}
