/*
 * Checks two things. First, that SDK transaction requests turned into REST call parameters keep
 * the method tag, hash, timestamp and RLP bytes. Second, that CheckBizParam rejects business
 * parameters with a missing field and reports which field. `assertCarried` compares each converted
 * parameter with its source request field by field. The validation test clears one field at a
 * time, restores some fields but not others, and so shows which check is reached first.
 */
package com.evrifen.mychain.baas.tool.restclient.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestBizParam;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestParam;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import org.junit.jupiter.api.Test;

import java.math.BigInteger;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RestParamUtilsTest {

    /**
     * Identities are derived from plain names, so they are the same on every run.
     */
    private static final Identity ALICE = Utils.getIdentityByName("alice");
    private static final Identity CONTRACT = Utils.getIdentityByName("counter");

    /**
     * The hash must equal the transaction hash in hex, both on the parameter and inside the
     * request JSON. The JSON must also carry the same timestamp, and the field named by `rawField`
     * must hold the request's RLP encoding.
     */
    private static void assertCarried(CallRestParam param, Method method, String rawField, AbstractTransactionRequest request) {
        assertEquals(method, param.getMethod());
        assertEquals(request.getTransaction().getHash().hexStrValue(), param.getHash());
        JSONObject body = JSON.parseObject(param.getRequestStr());
        assertEquals(param.getHash(), body.getString("hash"));
        assertEquals(request.getTransaction().getTimestamp(), body.getLongValue("timestamp"));
        assertArrayEquals(request.toRlp(), body.getBytes(rawField));
    }

    @Test
    void sdkRequestsBecomeRestParamsTaggedByMethod() {
        DepositDataRequest deposit = new DepositDataRequest(ALICE, ALICE, ByteUtils.stringToByteArray("d"), BigInteger.ZERO);
        // The time and nonce are fixed before `complete`, which fills in the transaction that the
        // hash and timestamp are read from.
        deposit.setTxTimeNonce(1234L, Fixed64BitUnsignedInteger.valueOf(7L), true);
        deposit.complete();
        assertCarried(SdkRestParamUtil.createDepositParam(deposit), Method.DEPOSIT, "depositRaw", deposit);

        // One call request is converted three ways. Only the method tag and the name of the raw
        // field differ between them.
        CallContractRequest call = new CallContractRequest(ALICE, CONTRACT, new EVMParameter("get()"), BigInteger.ZERO, VMTypeEnum.EVM);
        call.complete();
        assertCarried(SdkRestParamUtil.crateEVMParam(call), Method.CALLCONTRACT, "callContractRaw", call);
        assertCarried(SdkRestParamUtil.creatWASMParam(call), Method.CALLWASMCONTRACT, "callWasmContractRaw", call);
        assertCarried(SdkRestParamUtil.createNativeParam(call), Method.CALLNATIVECONTRACT, "callNativeContractRaw", call);
    }

    @Test
    void bizParamsMissingAFieldAreRefused() {
        CallRestBizParam param = CallRestBizParam.builder().accessId("ak").token("tk").bizid("chain")
                .method(Method.DEPOSIT).orderId("o1").uid("u1").account("alice").content("data").build();
        assertTrue(CheckBizParam.checkParams(param).isSuccess());

        // Each failure comes back as an unsuccessful response, with the reason text in its data.
        param.setContent("");
        BaseResp missingContent = CheckBizParam.checkParams(param);
        assertFalse(missingContent.isSuccess());
        assertEquals("DEPOSIT method must has content", missingContent.getData());

        param.setContent("data");
        param.setUid(null);
        assertEquals("uid or mykmsKeyId must be not null", CheckBizParam.checkParams(param).getData());
        param.setUid("u1");
        param.setOrderId(null);
        assertEquals("DEPOSIT method must has orderId", CheckBizParam.checkParams(param).getData());
        // At this point orderId is still null as well, yet the message names the token. So the
        // token check runs before the orderId check.
        param.setToken(null);
        assertEquals("no token", CheckBizParam.checkParams(param).getData());

        // This passes a mykmsKeyId with no uid, and gets past that check to the methodSignature
        // one. So either field satisfies the uid rule.
        CallRestBizParam wasm = CallRestBizParam.builder().accessId("ak").token("tk").bizid("chain").orderId("o2")
                .mykmsKeyId("kms-1").method(Method.CALLWASMCONTRACT).account("alice").contractName("wasm")
                .outTypes("[]").inputParamListStr("[]").build();
        assertEquals("CALLWASMCONTRACT method must has methodSignature", CheckBizParam.checkParams(wasm).getData());
    }
}
