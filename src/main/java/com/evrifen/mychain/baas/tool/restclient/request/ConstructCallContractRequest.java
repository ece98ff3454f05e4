/*
 * Builds and signs a contract-call transaction for an EVM, WASM or NATIVE contract and returns it
 * as a ClientParam. The method first picks a parameter type from vmTypeEnum, building the
 * parameters from the method signature and an input string through helper utilities. NATIVE calls
 * can pass ready-made parameters instead. It then applies gas, an optional local-call mark, an
 * optional trace-id extension and the inherited completeRequest, and signs the transaction.
 * Finally it wraps the RLP, hash and timestamp in a JSON body whose type depends on the VM.
 */
package com.evrifen.mychain.baas.tool.restclient.request;

import com.alibaba.fastjson.JSON;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Extension;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.alipay.mychain.sdk.vm.NativeCallParameters;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.evrifen.mychain.baas.tool.restclient.model.CallContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.CallNativeContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.CallWasmContractRequestWithSignature;
import com.evrifen.mychain.baas.tool.restclient.model.ClientParam;
import com.evrifen.mychain.baas.tool.restclient.utils.MytfSdkAdaptUtil;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.NativeContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 构造调用合约交易的签名信息
 */
public class ConstructCallContractRequest extends ConstructAbstractRequest {

    // 通过扩展域给交易添加trace id
    private static final int EXTENSION_TRACE = 0x22b8;

    /**
     * 构造请求参数里的签名信息
     *
     * @param vmTypeEnum 虚拟机类型
     * @return clientParam
     */
    public ClientParam createCallContractTransaction(Identity account, Identity contract,
                                                            String outTypes,
                                                            String methodSignature,
                                                            String inputParamListStr,
                                                            Boolean isLocalTransaction,
                                                            BigInteger blockNumber,
                                                            Long gas,
                                                            List<SignerBase> signerBases,
                                                            VMTypeEnum vmTypeEnum,
                                                            NativeCallParameters nativeCallParameters,
                                                            String teePublicKey,
                                                            String secretKey, String traceId, String groupId) {
        // Stays null if vmTypeEnum matches none of the three branches below.
        AbstractTransactionRequest request = null;
        if (vmTypeEnum == VMTypeEnum.EVM) {
            // The EVM parameter is created with the full method signature, and
            // ContractParameterUtils adds the values parsed from inputParamListStr.
            EVMParameter contractParameters = new EVMParameter(methodSignature);
            ContractParameterUtils
                .addParameter4Contract(contractParameters, methodSignature, inputParamListStr);
            request = new CallContractRequest(account, contract, contractParameters,
                BigInteger.ZERO, VMTypeEnum.EVM);
            MytfSdkAdaptUtil.setTxGas(request, gas);
        } else if (vmTypeEnum == VMTypeEnum.WASM) {
            // WASM keeps only the name before the first '(', so "transfer(string,uint256)" gives
            // "transfer". A signature without '(' makes indexOf return -1, and substring then
            // throws StringIndexOutOfBoundsException.
            String methodName = methodSignature.substring(0, methodSignature.indexOf('('));
            WASMParameter wasmContractParameters = new WASMParameter(methodName);
            // The full signature is still passed to WasmParaUtils, together with the input string,
            // to add the argument values.
            WasmParaUtils.addParameter4Wasm(wasmContractParameters, methodSignature, inputParamListStr);
            request = new CallContractRequest(account, contract, wasmContractParameters,
                    BigInteger.ZERO, VMTypeEnum.WASM);
        } else if (vmTypeEnum == VMTypeEnum.NATIVE) {
            // Caller-supplied native parameters are used unchanged; methodSignature and
            // inputParamListStr are read only when none are given.
            if (nativeCallParameters == null) {
                nativeCallParameters = new NativeCallParameters();
                NativeContractParameterUtils
                    .addParameter4Contract(nativeCallParameters, methodSignature, inputParamListStr);
            }
            request = new CallContractRequest(account, contract, nativeCallParameters,
                BigInteger.ZERO, VMTypeEnum.NATIVE);
        }
        // Gas is applied here whichever branch ran, once the request object exists.
        MytfSdkAdaptUtil.setTxGas(request, gas);
        // isTrue treats null as false, so a null flag builds an ordinary transaction. When the
        // flag is set, a blockNumber of zero or more (such as 0 or 100) goes to setLocal, while
        // null or -1 falls back to the no-argument setLocal.
        if (BooleanUtils.isTrue(isLocalTransaction)) {
            if (null != blockNumber && blockNumber.compareTo(BigInteger.ZERO) >= 0) {
                request.setLocal(blockNumber);
            } else {
                request.setLocal();
            }
        }
        // A non-empty trace id is stored as default-charset bytes under EXTENSION_TRACE, and the
        // extension list is created and attached first if the transaction has none.
        if (!StringUtils.isEmpty(traceId)) {
            List<Extension> extensions = request.getTransaction().getExtensions();
            if (extensions == null) {
                extensions = new ArrayList<>();
                request.getTransaction().setExtensions(extensions);
            }
            extensions.add(new Extension(EXTENSION_TRACE, traceId.getBytes()));
        }
        // The local mark, gas and extensions all come before completeRequest and signing, so the
        // signed transaction includes them.
        completeRequest(request, groupId);
        Transaction transaction = request.getTransaction();
        transaction.calcSignature(signerBases);
        // The wrapper class, and with it the JSON name of the raw-bytes field, depends on the VM
        // type; body stays null for any other type.
        String body = null;
        if (vmTypeEnum == VMTypeEnum.EVM) {
            CallContractRequestWithSignature callContractRequestWithSignature = new CallContractRequestWithSignature();
            callContractRequestWithSignature.setCallContractRaw(request.toRlp());
            callContractRequestWithSignature.setHash(transaction.getHash().hexStrValue());
            callContractRequestWithSignature.setTimestamp(transaction.getTimestamp());
            body = JSON.toJSONString(callContractRequestWithSignature);
        }else if (vmTypeEnum == VMTypeEnum.WASM){
            CallWasmContractRequestWithSignature callWasmContractRequestWithSignature = new CallWasmContractRequestWithSignature();
            callWasmContractRequestWithSignature.setCallWasmContractRaw(request.toRlp());
            callWasmContractRequestWithSignature.setHash(transaction.getHash().hexStrValue());
            callWasmContractRequestWithSignature.setTimestamp(transaction.getTimestamp());
            // Only the WASM body carries the TEE public key and the secret key.
            callWasmContractRequestWithSignature.setTeePublicKey(teePublicKey);
            callWasmContractRequestWithSignature.setSecretKey(secretKey);
            body = JSON.toJSONString(callWasmContractRequestWithSignature);
        }else if (vmTypeEnum == VMTypeEnum.NATIVE){
            CallNativeContractRequestWithSignature callNativeContractRequestWithSignature = new CallNativeContractRequestWithSignature();
            callNativeContractRequestWithSignature.setCallNativeContractRaw(request.toRlp());
            callNativeContractRequestWithSignature.setHash(transaction.getHash().hexStrValue());
            callNativeContractRequestWithSignature.setTimestamp(transaction.getTimestamp());
            body = JSON.toJSONString(callNativeContractRequestWithSignature);
        }
        ClientParam clientCallContractParam = new ClientParam();
        // The hash on ClientParam is the same hex string written into whichever body was built.
        clientCallContractParam.setHash(transaction.getHash().hexStrValue());
        clientCallContractParam.setSignData(body);
        return clientCallContractParam;
    }

}
