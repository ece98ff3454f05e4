package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.api.service.spv.SpvImp;
import com.alipay.mychain.sdk.api.service.spv.SpvTask;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.message.spv.QueryBlockBodiesRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockBodiesResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockReceiptsRequest;
import com.alipay.mychain.sdk.message.spv.QueryBlockReceiptsResponse;
import com.alipay.mychain.sdk.message.spv.QueryLatestStateProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryLatestStateProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryReceiptProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryReceiptProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryStateProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryStateProofResponse;
import com.alipay.mychain.sdk.message.spv.QueryTransactionProofRequest;
import com.alipay.mychain.sdk.message.spv.QueryTransactionProofResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;

import java.math.BigInteger;
import java.util.List;

/**
 * Light-client (SPV) access to the chain: the proof queries (block headers with their consensus
 * proofs, block, transaction, receipt and state proofs, block bodies and receipts), and a
 * background SpvTask that keeps verifying new block headers with an SpvImp. The task runs on the
 * client's timer task manager between startSpv and stopSpv (or the client's shutdown).
 */
public class SpvService extends BaseService {

    private volatile TimerTaskManager clientTimerTaskManager;
    private Long spvTaskId;

    public SpvService(INetwork network, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(network, timerTaskManager, env);
    }

    /**
     * Takes the client's timer task manager, which startSpv runs its task on.
     *
     * @return false when the client has none
     */
    @Override
    public boolean start(MychainClient client) {
        if (client == null || client.getTimerTaskManager() == null) {
            return false;
        }
        clientTimerTaskManager = client.getTimerTaskManager();
        return true;
    }

    /**
     * Stops the verification task when one runs.
     */
    @Override
    public boolean stop() {
        stopSpv();
        return true;
    }

    /**
     * Starts verifying headers in the background: every intervalMs the task asks for up to
     * blockAmount headers after the last verified block and gives them to spvImp, which tracks
     * how far the chain is verified (SpvImp.getLastVerifiedHeader). A running task is replaced.
     *
     * @param spvImp             the verifier holding the trusted consensus keys
     * @param lastVerifiedNumber the block the verification starts after
     * @param blockAmount        headers per request
     * @param intervalMs         time between requests
     * @param myChainId          the chain to verify; null for the global chain id
     */
    public synchronized void startSpv(SpvImp spvImp, BigInteger lastVerifiedNumber, int blockAmount, int intervalMs,
                                      Fixed20ByteArray myChainId) {
        if (spvImp == null || lastVerifiedNumber == null || blockAmount <= 0 || intervalMs <= 0) {
            MychainSdkException.throwInvalidParameters("spv needs a verifier, a start block, a positive amount and interval");
        }
        TimerTaskManager manager = clientTimerTaskManager;
        if (manager == null) {
            MychainSdkException.throwInvalidParameters("spv service is not started");
        }
        stopSpv();
        SpvTask task = myChainId == null
                ? new SpvTask(spvImp, getNetwork(), lastVerifiedNumber, blockAmount, intervalMs, getEnv())
                : new SpvTask(spvImp, getNetwork(), lastVerifiedNumber, blockAmount, intervalMs, getEnv(), myChainId);
        spvTaskId = manager.registerTask(task);
    }

    public void startSpv(SpvImp spvImp, BigInteger lastVerifiedNumber, int blockAmount, int intervalMs) {
        startSpv(spvImp, lastVerifiedNumber, blockAmount, intervalMs, null);
    }

    /**
     * @return true when a verification task was running and is stopped now
     */
    public synchronized boolean stopSpv() {
        TimerTaskManager manager = clientTimerTaskManager;
        if (spvTaskId == null || manager == null) {
            return false;
        }
        manager.unRegisterTask(spvTaskId);
        spvTaskId = null;
        return true;
    }

    /**
     * Up to maxAmount block headers with their consensus proofs, from blockNumber on.
     */
    public QueryBlockHeaderInfosResponse queryBlockHeaderInfos(BigInteger blockNumber, long maxAmount) {
        return sendToChain(new QueryBlockHeaderInfosRequest(blockNumber, maxAmount), null);
    }

    public QueryBlockHeaderInfosResponse queryBlockHeaderInfos(BigInteger blockNumber, long maxAmount,
                                                               Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockHeaderInfosRequest(blockNumber, maxAmount), myChainId);
    }

    public QueryBlockProofResponse queryBlockProof(BigInteger blockNumber) {
        return sendToChain(new QueryBlockProofRequest(blockNumber), null);
    }

    public QueryBlockProofResponse queryBlockProof(BigInteger blockNumber, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockProofRequest(blockNumber), myChainId);
    }

    public QueryBlockProofResponse queryBlockProof(Hash blockHash) {
        return sendToChain(new QueryBlockProofRequest(blockHash), null);
    }

    public QueryBlockProofResponse queryBlockProof(Hash blockHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockProofRequest(blockHash), myChainId);
    }

    public QueryTransactionProofResponse queryTransactionProof(Hash txHash) {
        return sendToChain(new QueryTransactionProofRequest(txHash), null);
    }

    public QueryTransactionProofResponse queryTransactionProof(Hash txHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryTransactionProofRequest(txHash), myChainId);
    }

    public QueryReceiptProofResponse queryReceiptProof(Hash txHash) {
        return sendToChain(new QueryReceiptProofRequest(txHash), null);
    }

    public QueryReceiptProofResponse queryReceiptProof(Hash txHash, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryReceiptProofRequest(txHash), myChainId);
    }

    /**
     * The proof of an account's state at a block.
     */
    public QueryStateProofResponse queryStateProof(Identity id, BigInteger blockNumber) {
        return sendToChain(new QueryStateProofRequest(id, blockNumber), null);
    }

    public QueryStateProofResponse queryStateProof(Identity id, BigInteger blockNumber, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryStateProofRequest(id, blockNumber), myChainId);
    }

    /**
     * The proof of an account's state at the latest block.
     */
    public QueryLatestStateProofResponse queryLatestStateProof(Identity id) {
        return sendToChain(new QueryLatestStateProofRequest(id), null);
    }

    public QueryLatestStateProofResponse queryLatestStateProof(Identity id, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryLatestStateProofRequest(id), myChainId);
    }

    public QueryBlockBodiesResponse queryBlockBodies(List<Hash> blockHashes) {
        return sendToChain(new QueryBlockBodiesRequest(blockHashes), null);
    }

    public QueryBlockBodiesResponse queryBlockBodies(List<Hash> blockHashes, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockBodiesRequest(blockHashes), myChainId);
    }

    public QueryBlockReceiptsResponse queryBlockReceipts(List<Hash> blockHashes) {
        return sendToChain(new QueryBlockReceiptsRequest(blockHashes), null);
    }

    public QueryBlockReceiptsResponse queryBlockReceipts(List<Hash> blockHashes, Fixed20ByteArray myChainId) {
        return sendToChain(new QueryBlockReceiptsRequest(blockHashes), myChainId);
    }
}
