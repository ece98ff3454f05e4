package com.evrifen.mychain.baas.tool.restclient.online;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.evrifen.mychain.baas.tool.restclient.RestClient;
import com.evrifen.mychain.baas.tool.restclient.admin.impl.BaaSAdminClient;
import com.evrifen.mychain.baas.tool.restclient.model.BlockChainClientCfg;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestBizParam;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.model.ReceiptDecoration;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

import java.io.IOException;
import java.util.UUID;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * RestClient's server-signed (Biz) calls, the admin client, the code audit and the CCCS admin calls
 * against the REST gateway stand-in and the chain node stand-in.
 */
class RestClientBizCallTest {

    private static RestStandIns standIns;
    private static RestClient client;

    @BeforeAll
    static void start() throws IOException {
        standIns = RestStandIns.start();
        client = standIns.restClient();
    }

    @AfterAll
    static void stop() {
        standIns.close();
    }

    @Test
    void depositsForBizAndPollsTheReceipt() throws Exception {
        BaseResp sent = client.chainCallForBiz(biz(Method.DEPOSIT).content("signed by the gateway").build());
        assertTrue(sent.isSuccess(), sent.getData());

        BaseResp receipt = client.bizChainCallWithReceipt(biz(Method.DEPOSIT).content("and polled").build());
        assertTrue(receipt.isSuccess(), receipt.getData());
        assertEquals(0, JSON.parseObject(receipt.getData(), ReceiptDecoration.class).getResult());
    }

    @Test
    void callsSolidityWasmAndNativeContractsForBiz() throws Exception {
        String evm = deploy(VMTypeEnum.EVM, Method.DEPLOYCONTRACTFORBIZ);
        BaseResp solidity = client.callSolcContractAsyncWithReceipt(biz(Method.CALLCONTRACTBIZ).contractName(evm)
                .methodSignature("set(uint256,bool)").inputParamListStr("[7,true]")
                .outTypes("[\"uint256\",\"bool\"]").build());
        assertEquals("[7,true]", solidity.getData());

        String wasm = deploy(VMTypeEnum.WASM, Method.DEPLOYWASMCONTRACT);
        BaseResp wasmCall = client.callWasmContractAsyncWithReceipt(biz(Method.CALLWASMCONTRACT).contractName(wasm)
                .methodSignature("echo(int32,string)").inputParamListStr("[5,\"x\"]")
                .outTypes("[\"int32\",\"string\"]").build());
        assertEquals("[5,\"x\"]", wasmCall.getData());

        String nativeContract = deploy(VMTypeEnum.NATIVE, Method.DEPLOYCONTRACTFORBIZ);
        BaseResp nativeCall = client.callNativeContractAsyncWithReceipt(biz(Method.CALLNATIVECONTRACTFORBIZ)
                .contractName(nativeContract).methodSignature("setName(string)").nativeContractData("[\"bob\"]").build());
        assertTrue(nativeCall.isSuccess());
        String output = JSON.parseObject(nativeCall.getData(), String.class);
        assertTrue(output.contains("setName") && output.contains("bob"), output);
    }

    @Test
    void refusesABizCallMissingAFieldBeforeSendingIt() {
        CallRestBizParam call = biz(Method.CALLCONTRACTBIZ).methodSignature("set(uint256)").inputParamListStr("[1]")
                .outTypes("[]").build();
        RuntimeException e = assertThrows(RuntimeException.class, () -> client.chainCallForBiz(call));
        assertEquals("CALLCONTRACTBIZ method must has contract name", e.getMessage());
    }

    @Test
    void auditsContractCode() throws Exception {
        String orderId = UUID.randomUUID().toString();
        String code = "pragma solidity ^0.4.24;\ncontract Wallet {\n"
                + "  function pay(address to) public { require(tx.origin == owner); to.transfer(1); }\n}\n";

        BaseResp report = client.contractAudit(orderId, code, "Wallet.sol", "solidity", Method.StaticAnalysis);
        assertTrue(report.isSuccess(), report.getData());
        assertEquals(report.getData(),
                client.contractAudit(orderId, null, null, null, Method.QueryAuditResult).getData());

        BaseResp fuzz = client.contractAudit(orderId, code, "Wallet.sol", "solidity", Method.FUZZ);
        assertFalse(fuzz.isSuccess());
        assertEquals("400", fuzz.getCode());
    }

    @Test
    void bindsAndUnbindsCccsTenants() throws Exception {
        BaseResp bound = client.callCccsAdmin("/api/cccs/admin/bind", "cccs-tenant");
        assertTrue(bound.isSuccess(), bound.getData());
        assertEquals("[\"cccs-tenant\"]", JSON.parseObject(bound.getData()).getJSONArray("cccsTenantIds").toJSONString());

        assertTrue(client.callCccsAdmin("/api/cccs/admin/unbind", "cccs-tenant").isSuccess());
        assertTrue(JSON.parseObject(client.callCccsAdmin("/api/cccs/admin/query", null).getData())
                .getJSONArray("cccsTenantIds").isEmpty());
    }

    @Test
    void managesChainsAndAccessKeysThroughTheAdminClient() throws Exception {
        BaaSAdminClient admin = standIns.bean(BaaSAdminClient.class);
        BlockChainClientCfg config = BlockChainClientCfg.builder().clientAlias("second").primary("127.0.0.1:18131")
                .version("1").build();
        BaseResp added = admin.addBlockChain("second-biz", 2, "test", config);
        assertTrue(added.isSuccess(), added.getData());
        assertEquals("second", JSON.parseObject(JSON.parseObject(added.getData()).getString("propValue"))
                .getString("clientAlias"));

        String accessId = "key-" + UUID.randomUUID();
        BaseResp key = admin.addAccessKey(RestStandIns.TENANT, accessId, "second key");
        assertTrue(key.getData().startsWith("-----BEGIN PRIVATE KEY-----"), key.getData());
        assertTrue(admin.authAccess(accessId, "second-biz").getData().contains("second-biz"));
        assertTrue(admin.freezeAccessKey(RestStandIns.TENANT, accessId).isSuccess());
        assertEquals("400", admin.freezeAccessKey(RestStandIns.TENANT, accessId).getCode());
        assertTrue(admin.unfreezeAccessKey(RestStandIns.TENANT, accessId).isSuccess());
        assertNotEquals(key.getData(), admin.restAccessKey(RestStandIns.TENANT, accessId).getData());

        assertTrue(admin.deleteBlockChain("second-biz").isSuccess());
        assertEquals("404", admin.deleteBlockChain("second-biz").getCode());
    }

    private static CallRestBizParam.CallRestBizParamBuilder biz(Method method) {
        return CallRestBizParam.builder().orderId(UUID.randomUUID().toString()).method(method)
                .account(RestStandIns.ACCOUNT).mykmsKeyId(RestStandIns.KMS_ID);
    }

    /**
     * Deploys a contract of the VM type through a Biz call and waits for its receipt.
     */
    private static String deploy(VMTypeEnum vmType, Method method) throws Exception {
        String name = vmType.name().toLowerCase() + "-" + UUID.randomUUID();
        BaseResp deployed = client.bizChainCallWithReceipt(biz(method).contractName(name).contractCode("0x6001")
                .vmTypeEnum(vmType).build());
        assertTrue(deployed.isSuccess(), deployed.getData());
        JSONObject receipt = JSON.parseObject(deployed.getData());
        assertEquals(0, receipt.getIntValue("result"));
        return name;
    }
}
