/*
 * STAND-IN: part of the chain node stand-in. A real chain node can't be had here, so
 * ChainNodeStub stands in for one; this class answers the detect requests it receives.
 */
package com.evrifen.stubs.node;

import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.detect.ConsensusDiagnosticInfoType;
import com.alipay.mychain.sdk.domain.detect.NetStatus;
import com.alipay.mychain.sdk.domain.detect.StateObjectCallInfo;
import com.alipay.mychain.sdk.domain.detect.StorageRwSet;
import com.alipay.mychain.sdk.domain.transaction.TransactionInfo;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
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
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers the detect requests. The stand-in plays every consensus node, so a request may name any
 * of their node ids (Ledger.getNodeIds); another id is answered OTHERS.
 * <ul>
 *     <li>replay block: the block as it is on chain (the stand-in's runs are deterministic);</li>
 *     <li>replay transaction: the transaction with its receipt and place, and for a contract
 *     transaction that succeeded one call of its contract (gas: the receipt's);</li>
 *     <li>detect contract: the transaction run against the current state without being stored
 *     (Ledger.dryRun), with one read map and one write map per account it touched: identity to
 *     the account's RLP before, and identity to {0: its RLP after};</li>
 *     <li>mock consensus: a PBFT proof over the hash of the data at the next block number, signed
 *     by every consensus key (the RLP of a PbftConsensusProofInfo);</li>
 *     <li>net detect: every other consensus node, connected at the stand-in's own endpoint;</li>
 *     <li>consensus diagnostic info: PBFT_STATUS with the UTF-8 lines view, height,
 *     last_block_hash, nodes and quorum ("name=value").</li>
 * </ul>
 * A block or transaction the ledger does not hold is answered SERVICE_QUERY_NO_RESULT.
 */
public class Diagnostics {

    private static final Set<TransactionType> CONTRACT_TYPES = EnumSet.of(TransactionType.TX_DEPLOY_CONTRACT,
            TransactionType.TX_CALL_CONTRACT, TransactionType.TX_UPDATE_CONTRACT);

    private final Ledger ledger;
    private volatile String endpoint = "";

    public Diagnostics(Ledger ledger) {
        this.ledger = ledger;
    }

    /**
     * Sets the "host:port" the stand-in serves on (reported by net detect).
     */
    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint == null ? "" : endpoint;
    }

    /**
     * @param request a detect request
     * @return its answer
     */
    public Response handle(Request request) {
        Hash nodeId = nodeIdOf(request);
        if (!request.isValid() || !ledger.getNodeIds().contains(nodeId)) {
            return RequestHandler.answer(request, ErrorCode.OTHERS);
        }
        switch (request.getMessageType()) {
            case MSG_TYPE_DETECT_REQ_REPLAY_BLOCK: {
                Block block = ledger.getBlock(((ReplayBlockRequest) request).getBlockNum());
                ReplayBlockResponse response = RequestHandler.answer(request, RequestHandler.found(block));
                response.setBlock(block);
                return response;
            }
            case MSG_TYPE_DETECT_REQ_REPLAY_TRANSACTION:
                return replayTransaction((ReplayTransactionRequest) request);
            case MSG_TYPE_DETECT_REQ_DETECT_CONTRACT:
                return detectContract((DetectContractRequest) request);
            case MSG_TYPE_STATUS_REQ_CONSENSUS_MOCK: {
                byte[] data = ((MockConsensusRequest) request).getData();
                BigInteger next = ledger.getLastBlock().getBlockHeader().getNumber().add(BigInteger.ONE);
                MockConsensusResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
                response.setResult(ledger.signConsensus(next, new Hash(HashFactory.getHash().hash(data))).toRlp());
                return response;
            }
            case MSG_TYPE_STATUS_REQ_NET_DETECT: {
                List<NetStatus> peers = new ArrayList<NetStatus>();
                for (Hash peer : ledger.getNodeIds()) {
                    if (!peer.equals(nodeId)) {
                        peers.add(new NetStatus(peer, endpoint, true, 0L));
                    }
                }
                NetDetectStatusResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
                response.setNetStatusVec(peers);
                return response;
            }
            default: {
                Block last = ledger.getLastBlock();
                int nodes = ledger.getNodeIds().size();
                List<byte[]> info = new ArrayList<byte[]>();
                for (String line : Arrays.asList("view=0", "height=" + last.getBlockHeader().getNumber(),
                        "last_block_hash=" + last.getBlockHeader().getHash().hexStrValue(), "nodes=" + nodes,
                        "quorum=" + (nodes - (nodes - 1) / 3))) {
                    info.add(ByteUtils.stringToByteArray(line));
                }
                QueryConsensusDiagnosticInfoResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
                response.setType(ConsensusDiagnosticInfoType.PBFT_STATUS);
                response.setInfo(info);
                return response;
            }
        }
    }

    private Response replayTransaction(ReplayTransactionRequest request) {
        Ledger.Located located = ledger.getTransaction(request.getTxHash());
        ReplayTransactionResponse response = RequestHandler.answer(request, RequestHandler.found(located));
        if (located != null) {
            response.setTxInfo(new TransactionInfo(located.getTransaction(), located.getReceipt(),
                    located.getBlockNumber(), located.getIndex()));
            Map<Identity, StateObjectCallInfo> calls = new LinkedHashMap<Identity, StateObjectCallInfo>();
            if (located.getReceipt().getResult() == 0 && CONTRACT_TYPES.contains(located.getTransaction().getTxType())) {
                calls.put(located.getTransaction().getTo(),
                        new StateObjectCallInfo(1, located.getReceipt().getGasUsed().longValue(), 1));
            }
            response.setCallInfos(calls);
        }
        return response;
    }

    private Response detectContract(DetectContractRequest request) {
        Ledger.DryRun run = ledger.dryRun(request.getTransaction());
        List<Map<byte[], byte[]>> reads = new ArrayList<Map<byte[], byte[]>>();
        for (Map.Entry<Identity, Account> entry : run.getBefore().entrySet()) {
            reads.add(Collections.singletonMap(entry.getKey().getValue(), entry.getValue().toRlp()));
        }
        List<Map<byte[], Map<BigInteger, byte[]>>> writes = new ArrayList<Map<byte[], Map<BigInteger, byte[]>>>();
        for (Map.Entry<Identity, Account> entry : run.getAfter().entrySet()) {
            writes.add(Collections.singletonMap(entry.getKey().getValue(),
                    Collections.singletonMap(BigInteger.ZERO, entry.getValue().toRlp())));
        }
        StorageRwSet rwSet = new StorageRwSet();
        rwSet.setrSet(reads);
        rwSet.setwSet(writes);
        DetectContractResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
        response.setReceipt(run.getReceipt());
        response.setStorageRwSet(rwSet);
        return response;
    }

    private static Hash nodeIdOf(Request request) {
        if (request instanceof ReplayBlockRequest) {
            return ((ReplayBlockRequest) request).getNodeId();
        } else if (request instanceof ReplayTransactionRequest) {
            return ((ReplayTransactionRequest) request).getNodeId();
        } else if (request instanceof DetectContractRequest) {
            return ((DetectContractRequest) request).getNodeId();
        } else if (request instanceof MockConsensusRequest) {
            return ((MockConsensusRequest) request).getNodeId();
        } else if (request instanceof NetDetectStatusRequest) {
            return ((NetDetectStatusRequest) request).getNodeId();
        }
        return ((QueryConsensusDiagnosticInfoRequest) request).getNodeId();
    }
}
