/*
 * Starts one NodeStandIn node and an admin client, creates bob and transfers 77 to him, and keeps
 * both receipts. The tests read that data back through QueryService: the account, the transfer
 * transaction and its receipt, its block with the chain link and PBFT proof, and the last block.
 * Unknown keys must give SERVICE_QUERY_NO_RESULT. No test writes to the chain, so the transfer's
 * block stays the last one.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.block.BlockHeader;
import com.alipay.mychain.sdk.domain.consensus.pbft.Pbft;
import com.alipay.mychain.sdk.domain.consensus.pbft.PbftConsensusProofInfo;
import com.alipay.mychain.sdk.domain.spv.BlockProofInfo;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountResponse;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceRequest;
import com.alipay.mychain.sdk.message.transaction.account.TransferBalanceResponse;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * QueryService against the chain node stand-in: reads back what two transactions (an account
 * creation, then a transfer to it) put on chain.
 */
class QueryServiceTest {

    private static NodeStandIn node;
    private static MychainClient client;
    private static QueryService queries;
    private static Identity bob;
    /**
     * Receipt of the account creation; its block number must be the transfer block's parent.
     */
    private static CreateAccountResponse created;
    /**
     * Receipt of the transfer; its hash and block number are the keys every query test reads back.
     */
    private static TransferBalanceResponse transfer;

    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        queries = client.getQueryService();
        bob = Utils.getIdentityByName("bob");
        created = client.getAccountService().createAccount(new CreateAccountRequest(NodeStandIn.adminId(),
                NodeStandIn.newAccount("bob", NodeStandIn.newKey())));
        transfer = client.getAccountService().transferBalance(
                new TransferBalanceRequest(NodeStandIn.adminId(), bob, BigInteger.valueOf(77)));
        // Both transactions must succeed, or every test would query data that is not there.
        assertTrue(created.isSuccess() && transfer.isSuccess());
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    @Test
    void queriesTheAccount() {
        QueryAccountResponse response = queries.queryAccount(bob);
        assertTrue(response.isSuccess());
        assertEquals(bob, response.getAccount().getIdentity());
        // The balance is exactly 77, which holds only if the new account starts at zero and gets
        // nothing else.
        assertEquals(BigInteger.valueOf(77), response.getAccount().getBalance());
        // "nobody" is never created, so the lookup misses.
        assertEquals(ErrorCode.SERVICE_QUERY_NO_RESULT, queries.queryAccount(Utils.getIdentityByName("nobody"))
                .getErrorCode());
    }

    @Test
    void queriesTheTransaction() {
        QueryTransactionResponse response = queries.queryTransaction(transfer.getTxHash());
        assertTrue(response.isSuccess());
        Transaction tx = response.getTransaction();
        assertEquals(transfer.getTxHash(), tx.getHash());
        assertEquals(TransactionType.TX_TRANSFER_BALANCE, tx.getTxType());
        assertEquals(bob, tx.getTo());
        // The value field is a wrapper, and the inner getValue gives the BigInteger amount.
        assertEquals(BigInteger.valueOf(77), tx.getValue().getValue());
        assertEquals(transfer.getBlockNumber(), response.getBlockNumber());
        // The hash of a string that no transaction has must miss.
        assertEquals(ErrorCode.SERVICE_QUERY_NO_RESULT, queries.queryTransaction(
                new Hash(HashFactory.getHash().hash(ByteUtils.stringToByteArray("no such tx")))).getErrorCode());
    }

    @Test
    void queriesTheReceipt() {
        QueryTransactionReceiptResponse response = queries.queryTransactionReceipt(transfer.getTxHash());
        assertTrue(response.isSuccess());
        assertEquals(0, response.getTransactionReceipt().getResult());
        assertEquals(transfer.getBlockNumber(), response.getBlockNumber());
        // The receipt's first log carries the topic "transfer_balance" first, the same topic that
        // EventServiceTest listens for.
        assertEquals("transfer_balance", response.getTransactionReceipt().getLogs().get(0).getTopics().get(0));
    }

    @Test
    void queriesTheBlockChainedToItsParentAndSignedByTheNodes() {
        QueryBlockResponse response = queries.queryBlock(transfer.getBlockNumber());
        assertTrue(response.isSuccess());
        Block block = response.getBlock();
        BlockHeader header = block.getBlockHeader();
        assertEquals(transfer.getBlockNumber(), header.getNumber());
        // The transfer is the first transaction in its block's body.
        assertEquals(transfer.getTxHash(), block.getBlockBody().getTransactionList().get(0).getHash());
        // Recomputing the hash from the header fields must give the stored hash, so the header is
        // self-consistent.
        assertEquals(header.getHash().hexStrValue(), BlockHeader.calcHash(header));
        // The two transactions land in adjacent blocks: if the creation is in block n, the
        // transfer is in n + 1, for example 1 and 2.
        assertEquals(created.getBlockNumber(), header.getNumber().subtract(BigInteger.ONE));
        assertEquals(queries.queryBlock(created.getBlockNumber()).getBlock().getBlockHeader().getHash(),
                header.getParentHash());
        // Looking the block up by hash must return the block found by number.
        assertEquals(header.getHash(), queries.queryBlock(header.getHash()).getBlock().getBlockHeader().getHash());
        BlockProofInfo proofInfo = new BlockProofInfo();
        // The proof is nested in two layers: the body's consensus proof decodes to a
        // BlockProofInfo, and that object's proof field decodes to the PBFT proof, each taken as
        // the first element of its decoded RLP list.
        proofInfo.fromRlp((RlpList) Rlp.decode2(block.getBlockBody().getConsensusProof()).get(0));
        PbftConsensusProofInfo proof = new PbftConsensusProofInfo();
        proof.fromRlp((RlpList) Rlp.decode2(proofInfo.getProof()).get(0));
        assertEquals(header.getHash(), proof.getSignatureInfo().getBlockHash());
        // The signatures must verify against the ledger's consensus keys.
        assertTrue(Pbft.verifyPbftConsensusProof(node.getNode().getLedger().getConsensusKeys(), proof));
        // Block 1000 is past the chain's end.
        assertEquals(ErrorCode.SERVICE_QUERY_NO_RESULT, queries.queryBlock(BigInteger.valueOf(1000)).getErrorCode());
    }

    @Test
    void queriesTheLastBlock() {
        QueryLastBlockResponse response = queries.queryLastBlock();
        assertTrue(response.isSuccess());
        // No test adds a transaction, so the last block and the last header are both the
        // transfer's block.
        assertEquals(transfer.getBlockNumber(), response.getBlock().getBlockHeader().getNumber());
        assertEquals(transfer.getBlockNumber(), queries.queryLastBlockHeader().getHeader().getNumber());
    }
}
