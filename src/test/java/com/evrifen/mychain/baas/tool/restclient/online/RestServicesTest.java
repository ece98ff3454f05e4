/*
 * Runs the v2 deposit, contract, asset and query services, the v2 admin client and the message
 * consume/ack calls end to end against an in-process stub gateway and stub chain node. The stubs
 * and the Spring context start once for the whole class, and the static RestClient is taken from
 * that context. Every test therefore works on the same node state: contract names get a random
 * suffix and balances are checked against the value read first. The helpers `receipt`, `balance`
 * and `deploy` build signed transactions or queries with the RestClient and send them through
 * `chainCall`, so tests can set up and check chain state without going through the services under
 * test.
 */
package com.evrifen.mychain.baas.tool.restclient.online;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.transaction.TransactionReceipt;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.WASMOutput;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.admin.impl.BaaSAdminClient_V2;
import com.evrifen.mychain.baas.tool.restclient.chain.ChainContractInvokeOptions;
import com.evrifen.mychain.baas.tool.restclient.chain.ChainInvokeOptions;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AssetManageServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AsyncContractServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.AsyncDepositServiceImp;
import com.evrifen.mychain.baas.tool.restclient.chain.impl.QueryServiceImpl;
import com.evrifen.mychain.baas.tool.restclient.exception.BaaSGateWayException;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.model.MQAckResponse;
import com.evrifen.mychain.baas.tool.restclient.model.MQMessage;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.request.AckMQMessageRequest;
import com.evrifen.mychain.baas.tool.restclient.request.ConsumeMQMessageRequest;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.baas.tool.restclient.response.ConsumeMQMessageResponse;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;
import com.evrifen.mychain.rest.enums.KeyManageTypeEnum;
import com.evrifen.mychain.rest.model.MQConsumerConfig;
import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.model.TenantBizChainConfig;
import com.evrifen.mychain.rest.v2.request.ApplicationReqInfo;
import com.evrifen.mychain.rest.v2.request.TxSigningAccount;
import com.evrifen.stubs.node.Ledger;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.codec.binary.Hex;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The v2 services (deposit, contract, assets, query), the v2 admin client and the message service
 * (MQ consume and ack), wired as Spring beans, against the REST gateway stand-in and the chain node
 * stand-in.
 */
class RestServicesTest {

    /**
     * Shared by every test. It is created in `start` and closed in `stop`, so chain and message
     * state carries over from one test to the next.
     */
    private static RestStandIns standIns;
    private static RestClient client;

    @BeforeAll
    static void start() throws IOException {
        // The stubs must be running before the client is fetched, because the client bean lives in
        // the context that `start` builds.
        standIns = RestStandIns.start();
        client = standIns.restClient();
    }

    @AfterAll
    static void stop() {
        standIns.close();
    }

    @Test
    void depositsSignedLocallyAndByTheGateway() throws Exception {
        AsyncDepositServiceImp deposits = standIns.bean(AsyncDepositServiceImp.class);

        // No options are passed, so the deposit carries no signing account. Its receipt is then
        // looked up by the returned hash.
        ReceiptDecoration local = deposits.deposit("signed here", new ApplicationReqInfo());
        assertTrue(receipt(local.getHash()).isSuccess());

        // The `hostedAccount` options name a KMS key id instead of a local key.
        ReceiptDecoration hosted = deposits.deposit("signed there", new ApplicationReqInfo(),
                ChainInvokeOptions.builder().signAccount(hostedAccount()).build());
        BaseResp receipt = receipt(hosted.getHash());
        assertTrue(receipt.isSuccess(), receipt.getData());
        // The receipt data is receipt JSON, and the first log's data holds the deposited content
        // as UTF-8 bytes.
        assertEquals("signed there", new String(JSON.parseObject(receipt.getData(), TransactionReceipt.class)
                .getLogs().get(0).getLogData(), "UTF-8"));
    }

    @Test
    void callsContractsSignedLocallyAndByTheGatewayAndQueriesThem() throws Exception {
        String evm = deploy(VMTypeEnum.EVM);
        AsyncContractServiceImpl contracts = standIns.bean(AsyncContractServiceImpl.class);
        // Parameter types and values are passed as parallel JSON arrays. The check below expects
        // the output to decode, with the same type list, back to the inputs 9 and "nine".
        ReceiptDecoration solidity = contracts.solidityContract(ChainContractInvokeOptions.builder().contractName(evm)
                .method("set").inputParamTypeListJson("[\"uint256\",\"string\"]").inputParamListJson("[9,\"nine\"]")
                .build(), new ApplicationReqInfo());
        TransactionReceipt evmReceipt = JSON.parseObject(receipt(solidity.getHash()).getData(), TransactionReceipt.class);
        // `EVMOutput` takes a hex string, so the raw output bytes are hex-encoded first.
        assertEquals(Arrays.asList(BigInteger.valueOf(9), "nine"), ContractParameterUtils.getEVMOutput(
                new EVMOutput(Hex.encodeHexString(evmReceipt.getOutput())), Arrays.asList("uint256", "string")));

        String wasm = deploy(VMTypeEnum.WASM);
        ReceiptDecoration wasmCall = contracts.wasmContract(ChainContractInvokeOptions.builder().contractName(wasm)
                .method("echo").inputParamTypeListJson("[\"int32\"]").inputParamListJson("[3]")
                .signAccount(hostedAccount()).build(), new ApplicationReqInfo());
        TransactionReceipt wasmReceipt = JSON.parseObject(receipt(wasmCall.getHash()).getData(), TransactionReceipt.class);
        assertEquals("[3]", JSON.toJSONString(WasmParaUtils.getWasmReturnValues(
                new WASMOutput(Hex.encodeHexString(wasmReceipt.getOutput())), new String[] {"int32"})));

        // The queried code must be the same four bytes that `deploy` uploaded.
        QueryContractResponse queried = standIns.bean(QueryServiceImpl.class).queryContract(wasm);
        assertArrayEquals(new byte[] {0x00, 0x61, 0x73, 0x6d}, queried.getContract().getCode());
        assertThrows(BaaSGateWayException.class,
                () -> standIns.bean(QueryServiceImpl.class).queryContract("no-such-contract"));
        // With an explicit bizid but an empty contract name, the call fails with an
        // IllegalArgumentException carrying this exact message rather than a gateway error.
        assertEquals("contract name param required", assertThrows(IllegalArgumentException.class,
                () -> standIns.bean(QueryServiceImpl.class).queryContract(RestStandIns.BIZID, "")).getMessage());
    }

    @Test
    void issuesAndRedeemsAssets() throws Exception {
        AssetManageServiceImpl assets = standIns.bean(AssetManageServiceImpl.class);
        // Working from the balance read here keeps the test independent of the starting balance.
        // For example, from B, issuing 500 gives B+500, and redeeming 200 then gives B+300.
        BigInteger before = balance("Administrator");

        assets.issueAsset(500, new ApplicationReqInfo());
        assertEquals(before.add(BigInteger.valueOf(500)), balance("Administrator"));
        assets.redeemAsset("Administrator", 200, new ApplicationReqInfo());
        assertEquals(before.add(BigInteger.valueOf(300)), balance("Administrator"));

        BaaSGateWayException e = assertThrows(BaaSGateWayException.class,
                () -> assets.issueAsset("no-such-account", 100, new ApplicationReqInfo()));
        // The gateway error message must contain the ledger's account-not-exist code inside square
        // brackets.
        assertTrue(e.getMessage().contains("[" + Ledger.ACCOUNT_NOT_EXIST + "]"), e.getMessage());
    }

    @Test
    void opensConsumesAcksAndClosesTheMessageService() throws Exception {
        BaaSAdminClient_V2 admin = standIns.bean(BaaSAdminClient_V2.class);
        // Opening the service must show up both in the consumer config and in the tenant's
        // biz-chain config.
        admin.openMessageService(RestStandIns.TENANT, RestStandIns.BIZID);
        MQConsumerConfig config = admin.queryMsConsumerConfig(RestStandIns.TENANT, RestStandIns.BIZID);
        assertTrue(config.isOpen());
        TenantBizChainConfig chain = admin.queryTenantBizConfig(RestStandIns.TENANT, RestStandIns.BIZID);
        assertTrue(chain.isMessageServiceOpen());

        // This deposit goes straight through the client, which produces the message this test then
        // looks for.
        ClientParam deposit = client.createDepositTransaction(RestStandIns.ACCOUNT, "a message");
        client.chainCall(deposit.getHash(), deposit.getSignData(), Method.DEPOSIT);
        // Stream id, network and group all come from the consumer config that was just queried.
        ConsumeMQMessageRequest consume = new ConsumeMQMessageRequest();
        consume.setStreamId(config.getStreamId());
        consume.setNetwork(config.getNetwork());
        consume.setReq_group(config.getGroup());
        ConsumeMQMessageResponse consumed = client.consumeMQMessage(consume);
        assertTrue(consumed.isSuccess(), consumed.getError().getMessage());
        // Every message's handle is collected, not just the one for this deposit. That way the ack
        // below covers the whole batch, and the later empty-consume check can hold.
        List<String> handles = new ArrayList<String>();
        MQMessage ours = null;
        for (MQMessage message : consumed.getData()) {
            handles.add(message.getReceipt_handle());
            // Each message body is a ReceiptDecoration in JSON. The message for this deposit is
            // the one whose hash matches the deposit's hash.
            if (deposit.getHash().equals(JSON.parseObject(message.getMessage_body(), ReceiptDecoration.class).getHash())) {
                ours = message;
            }
        }
        assertEquals(Method.DEPOSIT.name(), ours.getTag());

        AckMQMessageRequest ack = new AckMQMessageRequest();
        ack.setStreamId(config.getStreamId());
        ack.setNetwork(config.getNetwork());
        ack.setReq_group(config.getGroup());
        ack.setMqAckRequests(handles);
        // Every handle in the ack must report error code 0.
        for (MQAckResponse acked : client.ackMQMessage(ack).getData()) {
            assertEquals(0, acked.getError_code().intValue());
        }
        // The wait time is set to zero before the queue is expected to be empty.
        consume.setReq_waitSeconds(0);
        assertTrue(client.consumeMQMessage(consume).getData().isEmpty());

        // Once the service is closed, the config reports it closed and a consume call is refused
        // with error code 403.
        admin.closeMessageService(RestStandIns.TENANT, RestStandIns.BIZID);
        assertFalse(admin.queryMsConsumerConfig(RestStandIns.TENANT, RestStandIns.BIZID).isOpen());
        assertEquals(403, client.consumeMQMessage(consume).getError().getCode());
    }

    /**
     * Builds a signing account of KMS key-management type for the shared account and key id, so
     * the transaction is signed through the key id.
     */
    private static TxSigningAccount hostedAccount() {
        TxSigningAccount account = new TxSigningAccount();
        account.setKmType(KeyManageTypeEnum.KMS.name());
        account.setAccount(RestStandIns.ACCOUNT);
        account.setKeyId(RestStandIns.KMS_ID);
        return account;
    }

    /**
     * Looks up a receipt on the shared bizid by transaction hash.
     */
    private static BaseResp receipt(String hash) throws Exception {
        return client.multipleQueryReceipt(RestStandIns.BIZID, hash);
    }

    /**
     * Builds a signed account query, sends it as QUERYACCOUNT and reads the balance from the
     * returned account JSON.
     */
    private static BigInteger balance(String name) throws Exception {
        ClientParam query = client.createQueryAccountParam(name);
        Account account = new Account();
        account.fromJson(JSON.parseObject(client.chainCall(query.getHash(), query.getSignData(), Method.QUERYACCOUNT)
                .getData()));
        return account.getBalance();
    }

    private static String deploy(VMTypeEnum vmType) throws Exception {
        // The name is the lowercased VM type plus a random UUID, for example `evm-<uuid>`, so
        // deployments never clash on the shared node.
        String name = vmType.name().toLowerCase() + "-" + UUID.randomUUID();
        ClientParam deploy = client.createDeployContractTransaction(RestStandIns.ACCOUNT, name,
                new byte[] {0x00, 0x61, 0x73, 0x6d}, vmType);
        client.chainCall(deploy.getHash(), deploy.getSignData(), Method.DEPLOYCONTRACT);
        // The test fails here if the deployment receipt is not successful, before any call is made
        // on the contract.
        assertTrue(receipt(deploy.getHash()).isSuccess());
        return name;
    }
}
