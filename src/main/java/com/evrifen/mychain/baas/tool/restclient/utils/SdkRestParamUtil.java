/*
 * Turns an SDK transaction request into a CallRestParam that the REST client can send. Each method
 * reads the request's RLP bytes, its transaction hash as hex, and its timestamp, puts them into a
 * method-specific wrapper, and serializes that wrapper to JSON as requestStr. The method chosen
 * decides the wrapper type and the Method tag, because all three contract methods take the same
 * CallContractRequest type.
 */
package com.evrifen.mychain.baas.tool.restclient.utils;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.evrifen.mychain.baas.tool.restclient.model.CallContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.CallNativeContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.CallRestParam;
import com.evrifen.mychain.baas.tool.restclient.model.CallWasmContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.DepositWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.Method;

/**
 * sdk内的消息结构体转换为可传输的json对象
 *
 */
public class SdkRestParamUtil {

    public static CallRestParam createDepositParam(DepositDataRequest request) {
        DepositWithSignature depositWithSign = new DepositWithSignature();
        depositWithSign.setDepositRaw(request.toRlp());
        // The hash is read from the request's transaction, so the request must already have its
        // transaction built when it is passed in.
        depositWithSign.setHash(request.getTransaction().getHash().hexStrValue());
        depositWithSign.setTimestamp(request.getTransaction().getTimestamp());

        // The same hash string is both inside the JSON body and on the CallRestParam, so the two
        // always match.
        return CallRestParam.builder().hash(depositWithSign.getHash()).requestStr(
                JSON.toJSONString(depositWithSign)).method(Method.DEPOSIT).build();
    }

    /**
     * This is tagged CALLCONTRACT and puts the raw bytes in callContractRaw.
     */
    public static CallRestParam crateEVMParam(CallContractRequest request) {
        CallContractRequestWithSignature evmReqWithSign = new CallContractRequestWithSignature();
        evmReqWithSign.setCallContractRaw(request.toRlp());
        evmReqWithSign.setHash(request.getTransaction().getHash().hexStrValue());
        evmReqWithSign.setTimestamp(request.getTransaction().getTimestamp());

        return CallRestParam.builder().hash(evmReqWithSign.getHash()).requestStr(
                JSON.toJSONString(evmReqWithSign)).method(Method.CALLCONTRACT).build();
    }

    /**
     * This is tagged CALLWASMCONTRACT, and the raw bytes go in callWasmContractRaw.
     */
    public static CallRestParam creatWASMParam(CallContractRequest request) {
        CallWasmContractRequestWithSignature wasmReqWithSign = new CallWasmContractRequestWithSignature();
        wasmReqWithSign.setCallWasmContractRaw(request.toRlp());
        wasmReqWithSign.setHash(request.getTransaction().getHash().hexStrValue());
        wasmReqWithSign.setTimestamp(request.getTransaction().getTimestamp());

        return CallRestParam.builder().hash(wasmReqWithSign.getHash()).requestStr(
                JSON.toJSONString(wasmReqWithSign)).method(Method.CALLWASMCONTRACT).build();
    }

    /**
     * This is tagged CALLNATIVECONTRACT, and the raw bytes go in callNativeContractRaw.
     */
    public static CallRestParam createNativeParam(CallContractRequest request) {
        CallNativeContractRequestWithSignature nativeReqWithSign = new CallNativeContractRequestWithSignature();
        nativeReqWithSign.setCallNativeContractRaw(request.toRlp());
        nativeReqWithSign.setHash(request.getTransaction().getHash().hexStrValue());
        nativeReqWithSign.setTimestamp(request.getTransaction().getTimestamp());

        return CallRestParam.builder().hash(nativeReqWithSign.getHash()).requestStr(
                JSON.toJSONString(nativeReqWithSign)).method(Method.CALLNATIVECONTRACT).build();
    }

}
