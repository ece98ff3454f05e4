package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.NodeStandIn;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.account.AccountStatus;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.contract.Contract;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.FreezeContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UnFreezeContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.evrifen.stubs.node.Ledger;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * ContractService against the chain node stand-in, signing as the genesis account "admin". The
 * stand-in runs no contract VM: a call's output is its own argument data.
 */
class ContractServiceTest {

    /**
     * These bytes are only stored and compared: the tests check the stored code and its hash
     * against them.
     */
    private static final byte[] CODE = ByteUtils.hexStringToBytes("6080604052348015600f57600080fd5b50");

    private static NodeStandIn node;
    private static MychainClient client;
    private static ContractService contracts;

    @BeforeAll
    static void start() throws IOException {
        node = NodeStandIn.start();
        client = node.startClient(NodeStandIn.adminKey());
        contracts = client.getContractService();
    }

    @AfterAll
    static void stop() {
        client.shutDown();
        node.close();
    }

    private static Identity deploy(String name) {
        // The contract's identity is derived from the name, so each distinct name gives a fresh
        // address.
        Identity id = Utils.getIdentityByName(name);
        assertTrue(contracts.deployContract(new DeployContractRequest(NodeStandIn.adminId(), id, CODE, VMTypeEnum.EVM,
                new EVMParameter(), BigInteger.ZERO)).isSuccess());
        return id;
    }

    private static CallContractResponse call(Identity id, BigInteger number, String text) {
        // Encodes a uint256 and then a string; the output is decoded in the same order.
        EVMParameter parameter = new EVMParameter("echo(uint256,string)").addUint(number).addString(text);
        return contracts.callContract(new CallContractRequest(NodeStandIn.adminId(), id, parameter, BigInteger.ZERO,
                VMTypeEnum.EVM));
    }

    private static Contract contract(Identity id) {
        return client.getQueryService().queryContract(id).getContract();
    }

    @Test
    void deploysAContract() {
        Identity id = deploy("contract-deploy");
        Contract contract = contract(id);
        assertArrayEquals(CODE, contract.getCode());
        // The stored code hash must equal the SDK's default hash of the code bytes.
        assertArrayEquals(HashFactory.getHash().hash(CODE), contract.getCodeHash().getValue());
        // Redeploying to the same identity is refused on the ledger, and the reason is in the
        // receipt's result.
        assertEquals(Ledger.ACCOUNT_ALREADY_EXIST, contracts.deployContract(new DeployContractRequest(
                NodeStandIn.adminId(), id, CODE, VMTypeEnum.EVM, new EVMParameter(), BigInteger.ZERO))
                .getTransactionReceipt().getResult());
    }

    @Test
    void callsAContractAndDecodesItsOutput() {
        Identity id = deploy("contract-call");
        CallContractResponse response = call(id, BigInteger.valueOf(42), "hello stand-in");
        assertTrue(response.isSuccess());
        // EVMOutput takes a hex string, so the raw output is converted first. getUint then
        // getString read the values in the order they were encoded.
        EVMOutput output = new EVMOutput(ByteUtils.toHexString(response.getTransactionReceipt().getOutput()));
        assertEquals(BigInteger.valueOf(42), output.getUint());
        assertEquals("hello stand-in", output.getString());

        // Calling an identity with no deployed contract fails with CONTRACT_NOT_EXIST in the
        // receipt.
        TransactionReceiptResponse missing = call(Utils.getIdentityByName("no-such-contract"), BigInteger.ONE, "x");
        assertFalse(missing.isSuccess());
        assertEquals(Ledger.CONTRACT_NOT_EXIST, missing.getTransactionReceipt().getResult());
    }

    @Test
    void callsAContractLocallyWithoutANewBlock() {
        Identity id = deploy("contract-local");
        // Block height before the local call; it must be unchanged afterwards.
        BigInteger lastBlock = client.getQueryService().queryLastBlock().getBlock().getBlockHeader().getNumber();
        CallContractRequest request = new CallContractRequest(NodeStandIn.adminId(), id,
                new EVMParameter("get(uint256)").addUint(BigInteger.TEN), BigInteger.ZERO, VMTypeEnum.EVM);
        // Marks the call as local; the response then reports itself as a local transaction.
        request.setLocal();
        CallContractResponse response = contracts.callContract(request);
        assertTrue(response.isSuccess() && response.isLocalTransaction());
        assertEquals(BigInteger.TEN, new EVMOutput(ByteUtils.toHexString(response.getTransactionReceipt().getOutput()))
                .getUint());
        // An unchanged last block number shows the local call added no block.
        assertEquals(lastBlock, client.getQueryService().queryLastBlock().getBlock().getBlockHeader().getNumber());
    }

    @Test
    void updatesAContract() {
        Identity id = deploy("contract-update");
        // Different bytecode, so the replacement is visible in the stored code.
        byte[] newCode = ByteUtils.hexStringToBytes("60806040526001");
        assertTrue(contracts.updateContract(new UpdateContractRequest(id, newCode, VMTypeEnum.EVM)).isSuccess());
        assertArrayEquals(newCode, contract(id).getCode());
    }

    @Test
    void freezesAndUnfreezesAContract() {
        Identity id = deploy("contract-freeze");
        assertTrue(contracts.freezeContract(new FreezeContractRequest(NodeStandIn.adminId(), id)).isSuccess());
        assertEquals(AccountStatus.FREEZE, contract(id).getStatus());
        // A frozen contract refuses calls, with CONTRACT_FROZEN in the receipt.
        assertEquals(Ledger.CONTRACT_FROZEN, call(id, BigInteger.ONE, "x").getTransactionReceipt().getResult());

        assertTrue(contracts.unFreezeContract(new UnFreezeContractRequest(NodeStandIn.adminId(), id)).isSuccess());
        assertEquals(AccountStatus.NORMAL, contract(id).getStatus());
        // The same call succeeds once the contract is unfrozen.
        assertTrue(call(id, BigInteger.ONE, "x").isSuccess());
    }
}
