/*
 * Starts one NodeStandIn node and an admin client, deploys a contract and makes one set(uint256)
 * call on it before any test runs. Each test then calls a DetectService method on the ledger's
 * first consensus node id and checks the answer against the query service, the ledger's consensus
 * keys or the setup call's receipt. The static fields are written only in start, so every test
 * depends on that setup having finished. stop shuts the client down before it closes the node it
 * talks to.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.consensus.pbft.Pbft;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftConsensusProofInfo;
import com.alipay.mychain.sdk.domain.detect.ConsensusDiagnosticInfoType;
import com.alipay.mychain.sdk.domain.detect.NetStatus;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.detect.DetectContractResponse;
import com.alipay.mychain.sdk.message.detect.QueryConsensusDiagnosticInfoResponse;
import com.alipay.mychain.sdk.message.detect.ReplayTransactionResponse;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.EVMParameter;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * DetectService against the chain node stand-in, which answers for each of its consensus node ids.
 */
class DetectServiceTest {

    private static NodeStandIn node;
    private static MychainClient client;
    private static DetectService detect;
    /**
     * Target node of every detect call: the first id the ledger lists, so the replies come from a
     * real consensus node.
     */
    private static Hash nodeId;
    private static Identity contract;
    /**
     * Receipt of the setup call; its block number and transaction hash are the expected values in
     * the replay tests.
     */
    private static CallContractResponse call;

    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        detect = client.getDetectService();
        nodeId = node.getNode().getLedger().getNodeIds().get(0);
        contract = Utils.getIdentityByName("detect-contract");
        // The deploy has to succeed before the call on the next lines, because that call targets
        // the same contract identity.
        assertTrue(client.getContractService().deployContract(new DeployContractRequest(NodeStandIn.adminId(),
                contract, ByteUtils.hexStringToBytes("6080604052"), VMTypeEnum.EVM, new EVMParameter(),
                BigInteger.ZERO)).isSuccess());
        call = client.getContractService().callContract(callRequest(1));
        assertTrue(call.isSuccess());
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    /**
     * Builds an unsent call of set(uint256) with the given number and zero value from the admin
     * account: 1 for the setup call, 77 for the detect test.
     */
    private static CallContractRequest callRequest(long number) {
        return new CallContractRequest(NodeStandIn.adminId(), contract,
                new EVMParameter("set(uint256)").addUint(BigInteger.valueOf(number)), BigInteger.ZERO, VMTypeEnum.EVM);
    }

    /**
     * Current chain height as the query service reports it, used to tell whether a block was
     * added.
     */
    private static BigInteger lastBlock() {
        return client.getQueryService().queryLastBlock().getBlock().getBlockHeader().getNumber();
    }

    @Test
    void replaysABlock() {
        // Replaying the block that holds the setup call on the chosen node must rebuild a block
        // with the same header hash as the stored one.
        assertEquals(client.getQueryService().queryBlock(call.getBlockNumber()).getBlock().getBlockHeader().getHash(),
                detect.replayBlock(call.getBlockNumber(), nodeId).getBlock().getBlockHeader().getHash());
        // Block 1000 lies far past the few blocks this setup makes, so the node reports no result.
        assertEquals(ErrorCode.SERVICE_QUERY_NO_RESULT, detect.replayBlock(BigInteger.valueOf(1000), nodeId)
                .getErrorCode());
        // The hash of a single byte is not one of the ledger's node ids, so the replay fails with
        // OTHERS instead of a query miss.
        assertEquals(ErrorCode.OTHERS, detect.replayBlock(BigInteger.ONE,
                new Hash(HashFactory.getHash().hash(new byte[] {1}))).getErrorCode());
    }

    @Test
    void replaysATransaction() {
        ReplayTransactionResponse replay = detect.replayTransaction(nodeId, call.getTxHash());
        assertTrue(replay.isSuccess());
        assertEquals(call.getTxHash(), replay.getTxInfo().getTransaction().getHash());
        assertEquals(call.getBlockNumber(), replay.getTxInfo().getBlockNumber());
        // The call counts are keyed by contract identity, and the setup transaction called the
        // contract exactly once.
        assertEquals(1, replay.getCallInfos().get(contract).getCallCount());
    }

    @Test
    void detectsAContractCallWithoutPuttingItOnChain() {
        BigInteger last = lastBlock();
        CallContractRequest request = callRequest(77);
        // Time and nonce are set explicitly and complete() runs afterwards, so the transaction
        // handed to detectContract already carries them.
        request.setTxTimeNonce(System.currentTimeMillis(), Fixed64BitUnsignedInteger.valueOf(77), false);
        request.complete();
        DetectContractResponse detected = detect.detectContract(nodeId, request.getTransaction());
        assertTrue(detected.isSuccess());
        assertEquals(0, detected.getReceipt().getResult());
        // The receipt output is decoded as one uint, and it must echo the 77 passed to set.
        assertEquals(BigInteger.valueOf(77),
                new EVMOutput(ByteUtils.toHexString(detected.getReceipt().getOutput())).getUint());
        List<byte[]> written = new ArrayList<byte[]>();
        // The write set is a list of maps, so all their keys are gathered first and then searched
        // for the contract identity's bytes.
        detected.getStorageRwSet().getwSet().forEach(map -> written.addAll(map.keySet()));
        assertTrue(written.stream().anyMatch(key -> Arrays.equals(contract.getValue(), key)));
        // An unchanged height shows that the detected call ran without being put on chain.
        assertEquals(last, lastBlock());
    }

    @Test
    void mocksAConsensusRound() {
        byte[] data = ByteUtils.stringToByteArray("mock round");
        PbftConsensusProofInfo proof = new PbftConsensusProofInfo();
        // The mock result is RLP whose decoded list has the PBFT proof as its first element.
        proof.fromRlp((RlpList) Rlp.decode2(detect.mockConsensus(nodeId, data).getResult()).get(0));
        // The proof signs the hash of the data passed in, not a real block hash.
        assertEquals(new Hash(HashFactory.getHash().hash(data)), proof.getSignatureInfo().getBlockHash());
        assertTrue(Pbft.verifyPbftConsensusProof(node.getNode().getLedger().getConsensusKeys(), proof));
    }

    @Test
    void detectsTheLinksToThePeers() {
        List<NetStatus> peers = detect.queryNetDetectStatus(nodeId).getNetStatusVec();
        assertFalse(peers.isEmpty());
        for (NetStatus peer : peers) {
            assertTrue(peer.isConnected());
            // Every link listed must be up and must lead to another node, never to the queried
            // node itself.
            assertFalse(peer.getNodeId().equals(nodeId));
        }
    }

    @Test
    void queriesConsensusDiagnosticInfo() {
        QueryConsensusDiagnosticInfoResponse info = detect.queryConsensusDiagnosticInfo(nodeId);
        assertEquals(ConsensusDiagnosticInfoType.PBFT_STATUS, info.getType());
        List<String> lines = new ArrayList<String>();
        info.getInfo().forEach(line -> lines.add(ByteUtils.byteArrayToString(line)));
        // Each info entry is raw bytes turned into a string; one must read "height=" plus the last
        // block number, for example "height=2" when the chain's last block is 2.
        assertTrue(lines.contains("height=" + lastBlock()));
    }
}
