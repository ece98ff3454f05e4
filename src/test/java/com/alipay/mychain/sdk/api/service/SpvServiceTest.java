/*
 * Starts one NodeStandIn node and an admin client and makes three deposits, so that headers for
 * blocks 1 to 3 exist. SpvImp is built from the ledger's consensus keys, and verifyBlocks checks a
 * list of headers starting from a given verified number. It returns the last block it could
 * verify, so a broken parent link or proof stops it at the block before. The last test lets
 * SpvService fetch and verify new headers in the background until it is stopped.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.service.spv.SpvImp;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.consensus.pbft.Pbft;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftConsensusProofInfo;
import com.alipay.mychain.sdk.domain.spv.BlockHeaderInfo;
import com.alipay.mychain.sdk.message.spv.QueryBlockProofResponse;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SpvService and SpvImp against the chain node stand-in: the block headers it serves, with PBFT
 * proofs signed by its consensus keys, verified from block 1 on.
 */
class SpvServiceTest {

    /**
     * The default 20-byte value, passed as the chain id to every verifyBlocks call.
     */
    private static final Fixed20ByteArray ANY_CHAIN = Fixed20ByteArray.defaultValue();

    private static NodeStandIn node;
    private static MychainClient client;
    private static SpvService spv;
    private static Set<PublicKey> consensusKeys;

    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        spv = client.getSpvService();
        consensusKeys = node.getNode().getLedger().getConsensusKeys();
        // Three deposits make the blocks 1 to 3 that headers() asks for.
        for (int i = 0; i < 3; i++) {
            deposit();
        }
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    private static void deposit() {
        assertTrue(client.getAccountService().depositData(new DepositDataRequest(NodeStandIn.adminId(),
                Utils.getIdentityByName("spv"), ByteUtils.stringToByteArray("spv"), BigInteger.ZERO)).isSuccess());
    }

    private static List<BlockHeaderInfo> headers() {
        // Fetches 3 headers from block 1 and requires exactly 3, so the expected return values
        // count against a known list.
        List<BlockHeaderInfo> infos = spv.queryBlockHeaderInfos(BigInteger.ONE, 3).getBlockHeaderInfoList();
        assertEquals(3, infos.size());
        return infos;
    }

    @Test
    void verifiesTheHeadersTheNodeServes() {
        List<BlockHeaderInfo> infos = headers();
        // Starting from 0, all three headers verify, so the last verified number is 3.
        assertEquals(3, new SpvImp(consensusKeys).verifyBlocks(0, infos, ANY_CHAIN));

        QueryBlockProofResponse proof = spv.queryBlockProof(BigInteger.ONE);
        PbftConsensusProofInfo pbft = new PbftConsensusProofInfo();
        pbft.fromRlp((RlpList) Rlp.decode2(proof.getBlockProofInfo().getProof()).get(0));
        assertEquals(infos.get(0).getBlockHeader().getHash(), pbft.getSignatureInfo().getBlockHash());
        assertTrue(Pbft.verifyPbftConsensusProof(consensusKeys, pbft));
    }

    @Test
    void refusesAHeaderWithAWrongParentHash() {
        List<BlockHeaderInfo> infos = headers();
        BlockHeader second = infos.get(1).getBlockHeader();
        // The parent hash is replaced and the header hash recomputed, so header 2 is consistent in
        // itself but no longer links to header 1. Verification stops after block 1.
        second.setParentHash(new Hash(HashFactory.getHash().hash(ByteUtils.stringToByteArray("no parent"))));
        second.setHash(new Hash(BlockHeader.calcHash(second)));
        assertEquals(1, new SpvImp(consensusKeys).verifyBlocks(0, infos, ANY_CHAIN));
    }

    @Test
    void refusesAHeaderWhoseProofIsWrong() {
        List<BlockHeaderInfo> infos = headers();
        // Header 2 gets the proof of header 3, which signs another hash, so only block 1 verifies.
        infos.get(1).setProof(infos.get(2).getProof());
        assertEquals(1, new SpvImp(consensusKeys).verifyBlocks(0, infos, ANY_CHAIN));
        // With a single fresh key as the consensus set, no proof verifies and the result stays at
        // the starting value 0.
        assertEquals(0, new SpvImp(Collections.singleton(NodeStandIn.publicKey(NodeStandIn.newKey())))
                .verifyBlocks(0, headers(), ANY_CHAIN));
    }

    @Test
    void verifiesNewHeadersInTheBackground() throws InterruptedException {
        AtomicLong verified = new AtomicLong();
        // The subclass stores the value each background verifyBlocks call returns in an
        // AtomicLong, so the test thread can read it.
        SpvImp imp = new SpvImp(consensusKeys) {
            @Override
            public synchronized long verifyBlocks(long lastVerified, List<BlockHeaderInfo> infos,
                                                  Fixed20ByteArray myChainId) {
                long last = super.verifyBlocks(lastVerified, infos, myChainId);
                verified.set(last);
                return last;
            }
        };
        spv.startSpv(imp, BigInteger.ZERO, 2, 50);
        deposit();
        long last = client.getQueryService().queryLastBlock().getBlock().getBlockHeader().getNumber().longValue();
        // Waits in 50 ms steps, at most 100 times (5 seconds), until the background verifier
        // reaches the current last block.
        for (int i = 0; i < 100 && verified.get() < last; i++) {
            Thread.sleep(50);
        }
        assertEquals(last, verified.get());
        // The first stop ends the running verifier; a second stop has nothing to stop and returns
        // false.
        assertTrue(spv.stopSpv());
        assertFalse(spv.stopSpv());
    }
}
