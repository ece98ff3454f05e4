/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class answers its chain calls.
 */
package com.evrifen.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.MychainClient;
import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.crypto.PublicKey;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.spv.BlockHeaderInfo;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryAccountResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockHeaderResponse;
import com.alipay.mychain.sdk.message.query.QueryBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryContractResponse;
import com.alipay.mychain.sdk.message.query.QueryLastBlockResponse;
import com.alipay.mychain.sdk.message.query.QueryTransactionResponse;
import com.alipay.mychain.sdk.message.spv.QueryBlockHeaderInfosResponse;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.message.transaction.account.CreateAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.DepositDataRequest;
import com.alipay.mychain.sdk.message.transaction.account.FreezeAccountRequest;
import com.alipay.mychain.sdk.message.transaction.account.IssueAssetsRequest;
import com.alipay.mychain.sdk.message.transaction.account.RedeemAssetsRequest;
import com.alipay.mychain.sdk.message.transaction.account.UnFreezeAccountRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.vm.EVMParameter;
import com.alipay.mychain.sdk.vm.NativeCallParameters;
import com.alipay.mychain.sdk.vm.WASMParameter;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.NativeContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;
import com.evrifen.mychain.rest.model.ReceiptDecoration;
import com.evrifen.mychain.rest.v2.response.RestResponse;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * The gateway's chain calls: POST /api/contract/chainCall (CallRestParam), POST
 * /api/contract/chainCallForBiz (CallRestBizParam) and the v2 chain, asset and tenant paths. The
 * caller's token is checked before (the access id it was handed to comes in).
 * <ul>
 *     <li>chainCall: the *Raw fields of requestStr hold the RLP of requests the client signed
 *     (DEPOSIT, CALL*CONTRACT, DEPLOY*, UPDATECONTRACT); they are decoded with the project's request
 *     classes, checked against the hash the client names and relayed unchanged; the answer's data is
 *     the transaction hash. CREATEACCOUNT and FREEZE/UNFREEZEACCOUNTASYN are signed by the gateway's
 *     hosted key. The queries (QUERYRECEIPT, QUERYACCOUNT, QUERYCONTRACT, QUERYTRANSACTION,
 *     QUERYLASTBLOCK, QUERYBLOCK, QUERYBLOCKHEADERINFOSRAW) are asked of the node; the event
 *     progress (GETEVENTTOPICBLOCKNUM, UPDATEEVENTTOPICBLOCKNUM) is kept by the gateway.</li>
 *     <li>chainCallForBiz: the gateway builds the transaction from the call's fields and signs it
 *     with the key held under the call's mykmsKeyId or uid (the default hosted key when it names
 *     none); the admin methods change the gateway's access keys and chain configs.</li>
 *     <li>v2: "tx" paths carry a client-signed request, "data" paths a server-signed one; the answer
 *     is a ReceiptDecoration, only its hash for an async call.</li>
 * </ul>
 * Answers: code "200" with success; "400" for a request the gateway won't serve, "403" for a chain
 * the access key may not use, "404" for something unknown, "500" when the node can't be reached, and
 * the chain's decimal ErrorCode (or receipt result) for what the chain answered.
 */
public class ChainCalls {

    private final String bizid;
    private final ChainRelay relay;
    private final AccessControl access;
    private final TenantAdmin admin;
    private final MessageStreams streams;

    public ChainCalls(String bizid, ChainRelay relay, AccessControl access, TenantAdmin admin,
                      MessageStreams streams) {
        this.bizid = bizid;
        this.relay = relay;
        this.access = access;
        this.admin = admin;
        this.streams = streams;
    }

    // ------------------------------------------------------------------ chainCall

    /**
     * POST /api/contract/chainCall.
     *
     * @param body     the CallRestParam JSON
     * @param accessId the caller's access key
     */
    public BaseResp chainCall(JSONObject body, String accessId) throws Refusal {
        Method method = methodOf(body);
        String chain = body.getString("bizid");
        checkChain(chain, accessId);
        String requestStr = body.getString("requestStr");
        String hash = body.getString("hash");
        switch (method) {
            case DEPOSIT:
                return raw(chain, method, requestStr, "depositRaw", new DepositDataRequest(), hash);
            case CALLCONTRACT:
                return raw(chain, method, requestStr, "callContractRaw", new CallContractRequest(), hash);
            case CALLWASMCONTRACT:
                return raw(chain, method, requestStr, "callWasmContractRaw", new CallContractRequest(), hash);
            case CALLNATIVECONTRACT:
            case CALLNATIVECONTRACTASYNC:
                return raw(chain, method, requestStr, "callNativeContractRaw", new CallContractRequest(), hash);
            case DEPLOYCONTRACT:
            case DEPLOYWASMCONTRACT:
            case DEPLOYWASMCONTRACTASYNC:
            case DEPLOYNATIVECONTRACT:
                return raw(chain, method, requestStr, "deployContractRaw", new DeployContractRequest(), hash);
            case UPDATECONTRACT:
                return raw(chain, method, requestStr, "updateContractRaw", new UpdateContractRequest(), hash);
            case CREATEACCOUNT:
                return createAccount(chain, requestStr);
            case FREEZEACCOUNTASYN:
            case UNFREEZEACCOUNTASYN:
                return freeze(chain, method, requestStr);
            case QUERYACCOUNT:
                return queryAccount(parse(requestStr).getString("queryAccount"));
            default:
                return query(chain, method, body, requestStr);
        }
    }

    private BaseResp query(String chain, Method method, JSONObject body, String requestStr) throws Refusal {
        MychainClient client = relay.getClient();
        switch (method) {
            case QUERYRECEIPT:
                return relay.receipt(hashOf(body.getString("hash")));
            case QUERYTRANSACTION: {
                QueryTransactionResponse answer = client.getQueryService().queryTransaction(
                        hashOf(body.getString("hash")));
                return answer.isSuccess() ? ok(json(answer)) : chainFailure(answer);
            }
            case QUERYCONTRACT: {
                String contract = body.getString("contractName");
                if (contract == null || contract.isEmpty()) {
                    throw new Refusal("400", "QUERYCONTRACT names no contract");
                }
                QueryContractResponse answer = client.getQueryService().queryContract(
                        ChainRelay.identityOf(contract));
                return answer.isSuccess() ? ok(json(answer)) : chainFailure(answer);
            }
            case QUERYLASTBLOCK: {
                QueryLastBlockResponse answer = client.getQueryService().queryLastBlock();
                return answer.isSuccess() ? ok(json(answer.getBlock())) : chainFailure(answer);
            }
            case QUERYBLOCK: {
                QueryBlockResponse answer = client.getQueryService().queryBlock(
                        numberOf(parse(requestStr).getString("blockNumber")));
                return answer.isSuccess() ? ok(json(answer.getBlock())) : chainFailure(answer);
            }
            case QUERYBLOCKHEADERINFOSRAW:
                return headerInfos(parse(requestStr));
            case GETEVENTTOPICBLOCKNUM: {
                // An event that has kept no block number yet is answered with success and no data.
                BigInteger progress = admin.eventProgress(chain, parse(requestStr).getString("eventId"));
                return ok(progress == null ? "" : progress.toString());
            }
            case UPDATEEVENTTOPICBLOCKNUM: {
                JSONObject request = parse(requestStr);
                return ok(admin.updateEventProgress(chain, request.getString("eventId"),
                        numberOf(request.getString("blockNumStr")), request.getBooleanValue("forceUpdate"))
                        .toString());
            }
            default:
                throw new Refusal("400", "chainCall does not serve " + method);
        }
    }

    /**
     * Decodes and relays a request the client signed.
     */
    private BaseResp raw(String chain, Method method, String requestStr, String field,
                         AbstractTransactionRequest template, String claimedHash) throws Refusal {
        byte[] raw = parse(requestStr).getBytes(field);
        AbstractTransactionRequest request = decode(raw, template, field);
        String hash = request.getTransaction().getHash().hexStrValue();
        if (claimedHash != null && !claimedHash.isEmpty() && !hash.equalsIgnoreCase(stripHex(claimedHash))) {
            throw new Refusal("400", "the " + field + " transaction's hash is " + hash + ", not " + claimedHash);
        }
        relay.relayRaw(chain, method.name(), request);
        return ok(hash);
    }

    private BaseResp createAccount(String chain, String requestStr) throws Refusal {
        JSONObject request = parse(requestStr);
        String name = request.getString("baccount");
        String publicKey = request.getString("publicKey");
        if (name == null || name.isEmpty() || publicKey == null || publicKey.isEmpty()) {
            throw new Refusal("400", "CREATEACCOUNT needs baccount and publicKey");
        }
        Account account = new Account();
        account.setIdentity(ChainRelay.identityOf(name));
        account.getAuthMap().getAuthMap().put(new PublicKey(ByteUtils.hexStringToBytes(publicKey)), 100);
        String recoverKey = request.getString("recoverKey");
        if (recoverKey != null && !recoverKey.isEmpty()) {
            account.setRecoverKey(new PublicKey(ByteUtils.hexStringToBytes(recoverKey)));
        }
        ChainRelay.HostedKey key = relay.hostedKey(null, null);
        final CreateAccountRequest create = new CreateAccountRequest(key.getIdentity(), account);
        return ok(relay.relaySigned(chain, Method.CREATEACCOUNT.name(), key, create, new ChainRelay.Sender() {
            @Override
            public int send(IAsyncCallback callback) {
                return relay.getClient().getAccountService().asyncCreateAccount(create, callback);
            }
        }).getHash().hexStrValue());
    }

    private BaseResp freeze(String chain, Method method, String requestStr) throws Refusal {
        JSONObject request = parse(requestStr);
        String target = request.getString("to");
        if (target == null || target.isEmpty()) {
            throw new Refusal("400", method + " names no account to freeze or unfreeze");
        }
        ChainRelay.HostedKey key = relay.hostedKey(null, request.getString("from"));
        if (method == Method.FREEZEACCOUNTASYN) {
            final FreezeAccountRequest freeze = new FreezeAccountRequest(key.getIdentity(),
                    ChainRelay.identityOf(target));
            return ok(relay.relaySigned(chain, method.name(), key, freeze, new ChainRelay.Sender() {
                @Override
                public int send(IAsyncCallback callback) {
                    return relay.getClient().getAccountService().asyncFreezeAccount(freeze, callback);
                }
            }).getHash().hexStrValue());
        }
        final UnFreezeAccountRequest unfreeze = new UnFreezeAccountRequest(key.getIdentity(),
                ChainRelay.identityOf(target));
        return ok(relay.relaySigned(chain, method.name(), key, unfreeze, new ChainRelay.Sender() {
            @Override
            public int send(IAsyncCallback callback) {
                return relay.getClient().getAccountService().asyncUnFreezeAccount(unfreeze, callback);
            }
        }).getHash().hexStrValue());
    }

    private BaseResp queryAccount(String name) throws Refusal {
        if (name == null || name.isEmpty()) {
            throw new Refusal("400", "QUERYACCOUNT names no account");
        }
        QueryAccountResponse answer = relay.getClient().getQueryService().queryAccount(ChainRelay.identityOf(name));
        return answer.isSuccess() ? ok(json(answer.getAccount())) : chainFailure(answer);
    }

    /**
     * The header infos (consensus proof and header) of maxAmount blocks from blockNumber (or from the
     * block of hash), as the Base64 of the RLP list of their BlockHeaderInfo.toRlp().
     */
    private BaseResp headerInfos(JSONObject request) throws Refusal {
        MychainClient client = relay.getClient();
        BigInteger start;
        String hash = request.getString("hash");
        String number = request.getString("blockNumber");
        if ((number == null || number.isEmpty()) && hash != null && !hash.isEmpty()) {
            QueryBlockHeaderResponse header = client.getQueryService().queryBlockHeader(hashOf(hash));
            if (!header.isSuccess()) {
                return chainFailure(header);
            }
            start = header.getBlockHeader().getNumber();
        } else {
            start = numberOf(number);
        }
        long maxAmount = numberOf(request.getString("maxAmount")).longValue();
        QueryBlockHeaderInfosResponse answer = client.getSpvService().queryBlockHeaderInfos(start, maxAmount);
        if (!answer.isSuccess()) {
            return chainFailure(answer);
        }
        List<byte[]> items = new ArrayList<byte[]>();
        for (BlockHeaderInfo info : answer.getBlockHeaderInfoList()) {
            items.add(info.toRlp());
        }
        return ok(Base64.encodeBase64String(Rlp.encodeList(items)));
    }

    // ------------------------------------------------------------------ chainCallForBiz

    /**
     * POST /api/contract/chainCallForBiz.
     *
     * @param body     the CallRestBizParam JSON
     * @param accessId the caller's access key
     */
    public BaseResp bizCall(JSONObject body, String accessId) throws Refusal {
        Method method = methodOf(body);
        String chain = body.getString("bizid");
        switch (method) {
            case REGISTERBLOCKCHAINCONFIG:
                return ok(JSON.toJSONString(admin.registerChain(chain, body.getString("requestStr"))));
            case DELETEBLOCKCHAINCONFIG:
                admin.deleteChain(chain);
                return ok(chain);
            case ADDACCESSKEY:
                return ok(access.addAccessKey(body.getString("tenantid"), required(body, "applyAccessKey")));
            case RESETAPPLYKEY:
                return ok(access.resetAccessKey(body.getString("tenantid"), required(body, "applyAccessKey")));
            case FREEZEACCESSKEY:
            case UNFREEZEACCESSKEY: {
                String target = required(body, "applyAccessKey");
                access.setFrozen(body.getString("tenantid"), target, method == Method.FREEZEACCESSKEY);
                return ok(target);
            }
            case ADDACCESSAUTH:
                return ok(JSON.toJSONString(access.authorize(required(body, "applyAccessKey"), chain)));
            case SyncTenantMaxTPS:
                return ok(admin.syncMaxTps(body.getString("requestStr")));
            default:
                break;
        }
        checkChain(chain, accessId);
        switch (method) {
            case QUERYRECEIPT:
            case QUERYTRANSACTION:
                return query(chain, method, body, body.getString("requestStr"));
            case QUERYACCOUNT: {
                String requestStr = body.getString("requestStr");
                return queryAccount(requestStr == null || requestStr.isEmpty() ? body.getString("account")
                        : parse(requestStr).getString("queryAccount"));
            }
            default:
                return ok(serverSigned(chain, method, body).getHash().hexStrValue());
        }
    }

    /**
     * Builds, signs and relays the transaction of a Biz call.
     */
    private ChainRelay.Relay serverSigned(String chain, Method method, JSONObject body) throws Refusal {
        String account = required(body, "account");
        String keyId = body.getString("mykmsKeyId");
        if (keyId == null || keyId.isEmpty()) {
            keyId = body.getString("uid");
        }
        ChainRelay.HostedKey key = relay.hostedKey(keyId, account);
        Long gas = body.getLong("gas");
        switch (method) {
            case DEPOSIT:
                return deposit(chain, method, key, required(body, "content").getBytes(StandardCharsets.UTF_8), gas);
            case CALLCONTRACTBIZ:
            case CALLCONTRACTBIZASYNC:
                return call(chain, method, key, required(body, "contractName"), evmParameters(
                        required(body, "methodSignature"), body.getString("inputParamListStr")), VMTypeEnum.EVM, gas);
            case CALLWASMCONTRACT:
            case CALLWASMCONTRACTASYNC:
                return call(chain, method, key, required(body, "contractName"), wasmParameters(
                        required(body, "methodSignature"), body.getString("inputParamListStr")), VMTypeEnum.WASM, gas);
            case CALLNATIVECONTRACTFORBIZ:
            case CALLNATIVECONTRACTFORBIZASYNC: {
                NativeCallParameters parameters = new NativeCallParameters();
                try {
                    NativeContractParameterUtils.addParameter4Contract(parameters, required(body, "methodSignature"),
                            required(body, "nativeContractData"));
                } catch (RuntimeException e) {
                    throw new Refusal("400", "native call data do not fit the method signature: " + e.getMessage());
                }
                return call(chain, method, key, required(body, "contractName"), parameters, VMTypeEnum.NATIVE, gas);
            }
            case DEPLOYCONTRACTFORBIZ:
            case DEPLOYCONTRACTFORBIZASYNC:
            case DEPLOYWASMCONTRACT:
            case DEPLOYWASMCONTRACTASYNC: {
                VMTypeEnum vmType = vmTypeOf(body, method == Method.DEPLOYWASMCONTRACT
                        || method == Method.DEPLOYWASMCONTRACTASYNC ? VMTypeEnum.WASM : VMTypeEnum.EVM);
                final DeployContractRequest deploy = new DeployContractRequest(key.getIdentity(),
                        ChainRelay.identityOf(required(body, "contractName")), codeOf(body), vmType,
                        new EVMParameter(), BigInteger.ZERO);
                setGas(deploy, gas);
                return relay.relaySigned(chain, method.name(), key, deploy, new ChainRelay.Sender() {
                    @Override
                    public int send(IAsyncCallback callback) {
                        return relay.getClient().getContractService().asyncDeployContract(deploy, callback);
                    }
                });
            }
            case UPDATECONTRACTFORBIZ:
            case UPDATECONTRACTFORBIZASYNC: {
                final UpdateContractRequest update = new UpdateContractRequest(
                        ChainRelay.identityOf(required(body, "contractName")), codeOf(body),
                        vmTypeOf(body, VMTypeEnum.EVM));
                setGas(update, gas);
                return relay.relaySigned(chain, method.name(), key, update, new ChainRelay.Sender() {
                    @Override
                    public int send(IAsyncCallback callback) {
                        return relay.getClient().getContractService().asyncUpdateContract(update, callback);
                    }
                });
            }
            default:
                throw new Refusal("400", "chainCallForBiz does not serve " + method);
        }
    }

    private ChainRelay.Relay deposit(String chain, Method method, ChainRelay.HostedKey key, byte[] content,
                                     Long gas) throws Refusal {
        final DepositDataRequest deposit = new DepositDataRequest(key.getIdentity(), key.getIdentity(), content,
                BigInteger.ZERO);
        setGas(deposit, gas);
        return relay.relaySigned(chain, method.name(), key, deposit, new ChainRelay.Sender() {
            @Override
            public int send(IAsyncCallback callback) {
                return relay.getClient().getAccountService().asyncDepositData(deposit, callback);
            }
        });
    }

    private ChainRelay.Relay call(String chain, Method method, ChainRelay.HostedKey key, String contract,
                                  com.alipay.mychain.sdk.common.Parameters parameters, VMTypeEnum vmType,
                                  Long gas) throws Refusal {
        final CallContractRequest call = new CallContractRequest(key.getIdentity(), ChainRelay.identityOf(contract),
                parameters, BigInteger.ZERO, vmType);
        setGas(call, gas);
        return relay.relaySigned(chain, method.name(), key, call, new ChainRelay.Sender() {
            @Override
            public int send(IAsyncCallback callback) {
                return relay.getClient().getContractService().asyncCallContract(call, callback);
            }
        });
    }

    private static EVMParameter evmParameters(String methodSignature, String inputJson) throws Refusal {
        EVMParameter parameters = new EVMParameter(methodSignature);
        try {
            ContractParameterUtils.addParameter4Contract(parameters, methodSignature,
                    inputJson == null || inputJson.isEmpty() ? "[]" : inputJson);
        } catch (RuntimeException e) {
            throw new Refusal("400", "arguments do not fit " + methodSignature + ": " + e.getMessage());
        }
        return parameters;
    }

    private static WASMParameter wasmParameters(String methodSignature, String inputJson) throws Refusal {
        int open = methodSignature.indexOf('(');
        if (open <= 0) {
            throw new Refusal("400", "no WASM method signature: " + methodSignature);
        }
        WASMParameter parameters = new WASMParameter(methodSignature.substring(0, open));
        try {
            WasmParaUtils.addParameter4Wasm(parameters, methodSignature,
                    inputJson == null || inputJson.isEmpty() ? "[]" : inputJson);
        } catch (RuntimeException e) {
            throw new Refusal("400", "arguments do not fit " + methodSignature + ": " + e.getMessage());
        }
        return parameters;
    }

    // ------------------------------------------------------------------ v2

    /**
     * The v2 paths under /v2/api/.
     *
     * @param path     the path after /v2/api/
     * @param body     the request JSON
     * @param accessId the caller's access key
     */
    public RestResponse<Object> v2(String path, JSONObject body, String accessId) throws Refusal {
        String chain = body.getString("bizId");
        if (path.startsWith("admin/tenant/biz/")) {
            return v2Admin(path.substring("admin/tenant/biz/".length()), body.getString("tenantId"), chain);
        }
        checkChain(chain, accessId);
        ChainRelay.Relay sent;
        if ("chain/deposit/tx".equals(path)) {
            sent = relayV2Raw(chain, Method.DEPOSITTX, body, new DepositDataRequest());
        } else if ("chain/contract/solidity/tx".equals(path)) {
            sent = relayV2Raw(chain, Method.CONTRACTTX, body, new CallContractRequest());
        } else if ("chain/contract/wasm/tx".equals(path)) {
            sent = relayV2Raw(chain, Method.WASMCONTRACTTX, body, new CallContractRequest());
        } else if ("chain/deposit/data".equals(path)) {
            byte[] content = body.getBytes("content");
            if (content == null) {
                throw new Refusal("400", "a deposit needs content");
            }
            sent = deposit(chain, Method.DEPOSITDATA, v2Key(body), content, body.getLong("gas"));
        } else if ("chain/contract/solidity/data".equals(path) || "chain/contract/wasm/data".equals(path)) {
            boolean wasm = path.contains("wasm");
            String signature = ContractParameterUtils.genarateMethodSignature(required(body, "method"),
                    body.getString("inputParamTypeListJson"));
            String input = body.getString("inputParamListJson");
            sent = call(chain, wasm ? Method.WASMCONTRACTDATA : Method.CONTRACTDATA, v2Key(body),
                    required(body, "contractName"), wasm ? wasmParameters(signature, input)
                            : evmParameters(signature, input), wasm ? VMTypeEnum.WASM : VMTypeEnum.EVM,
                    body.getLong("gas"));
        } else if ("assets/admin/issue".equals(path) || "assets/admin/reedem".equals(path)) {
            sent = assets(chain, "assets/admin/issue".equals(path), required(body, "to"), body.getLongValue("amount"));
            return v2Receipt(sent, false);
        } else {
            throw new Refusal("404", "no v2 path " + path);
        }
        return v2Receipt(sent, body.getBooleanValue("async"));
    }

    private RestResponse<Object> v2Admin(String call, String tenantId, String chain) throws Refusal {
        if (chain == null || chain.isEmpty()) {
            throw new Refusal("400", "a tenant admin call needs bizId");
        }
        if ("ms/open".equals(call)) {
            streams.open(chain);
            return v2Ok(null);
        } else if ("ms/close".equals(call)) {
            streams.close(chain);
            return v2Ok(null);
        } else if ("ms/query".equals(call)) {
            return v2Ok(streams.consumerConfig(tenantId, chain));
        } else if ("config/query".equals(call)) {
            return v2Ok(admin.tenantConfig(tenantId, chain, streams.isOpen(chain)));
        }
        throw new Refusal("404", "no tenant admin call " + call);
    }

    private ChainRelay.Relay relayV2Raw(String chain, Method method, JSONObject body,
                                        AbstractTransactionRequest template) throws Refusal {
        JSONObject txReq = body.getJSONObject("txReq");
        AbstractTransactionRequest request = decode(txReq == null ? null : txReq.getBytes("reqData"), template,
                "txReq.reqData");
        return relay.relayRaw(chain, method.name(), request);
    }

    private ChainRelay.HostedKey v2Key(JSONObject body) throws Refusal {
        JSONObject signAccount = body.getJSONObject("signAccount");
        if (signAccount == null) {
            return relay.hostedKey(null, null);
        }
        if ("Local".equals(signAccount.getString("kmType"))) {
            throw new Refusal("400", "a Local account signs on the client: send the signed transaction to a tx path");
        }
        return relay.hostedKey(signAccount.getString("keyId"), signAccount.getString("account"));
    }

    private ChainRelay.Relay assets(String chain, boolean issue, String to, long amount) throws Refusal {
        ChainRelay.HostedKey key = relay.hostedKey(null, null);
        if (issue) {
            final IssueAssetsRequest request = new IssueAssetsRequest(key.getIdentity(), ChainRelay.identityOf(to),
                    BigInteger.valueOf(amount));
            return relay.relaySigned(chain, "ISSUEASSETS", key, request, new ChainRelay.Sender() {
                @Override
                public int send(IAsyncCallback callback) {
                    return relay.getClient().getAccountService().asyncIssueAssets(request, callback);
                }
            });
        }
        final RedeemAssetsRequest request = new RedeemAssetsRequest(key.getIdentity(), ChainRelay.identityOf(to),
                BigInteger.valueOf(amount));
        return relay.relaySigned(chain, "REDEEMASSETS", key, request, new ChainRelay.Sender() {
            @Override
            public int send(IAsyncCallback callback) {
                return relay.getClient().getAccountService().asyncRedeemAssets(request, callback);
            }
        });
    }

    /**
     * An async call is answered with the hash at once; otherwise the receipt is waited for.
     */
    private RestResponse<Object> v2Receipt(ChainRelay.Relay sent, boolean async) throws Refusal {
        if (async) {
            ReceiptDecoration decoration = new ReceiptDecoration();
            decoration.setHash(sent.getHash().hexStrValue());
            return v2Ok(decoration);
        }
        if (!sent.await(ChainRelay.REQUEST_TIMEOUT_MS)) {
            throw new Refusal("500", "the chain did not answer transaction " + sent.getHash() + " in time");
        }
        ReceiptDecoration decoration = sent.getDecoration();
        if (decoration == null) {
            throw new Refusal(String.valueOf(sent.getErrorCode()), "the chain refused transaction " + sent.getHash());
        }
        if (decoration.getResult() != 0) {
            throw new Refusal(String.valueOf(decoration.getResult()), "transaction " + decoration.getHash()
                    + " failed with result " + decoration.getResult());
        }
        return v2Ok(decoration);
    }

    private static RestResponse<Object> v2Ok(Object data) {
        RestResponse<Object> response = new RestResponse<Object>();
        response.setSuccess(true);
        response.setCode("200");
        response.setMessage("success");
        response.setData(data);
        return response;
    }

    // ------------------------------------------------------------------ helpers

    private void checkChain(String chain, String accessId) throws Refusal {
        if (chain == null || chain.isEmpty()) {
            throw new Refusal("400", "the call names no chain (bizid)");
        }
        if (!bizid.equals(chain)) {
            throw new Refusal("404", "the gateway serves chain " + bizid + ", not " + chain);
        }
        if (!access.isAuthorized(accessId, chain)) {
            throw new Refusal("403", "access key " + accessId + " may not use chain " + chain);
        }
    }

    private static AbstractTransactionRequest decode(byte[] raw, AbstractTransactionRequest template, String field)
            throws Refusal {
        if (raw == null || raw.length == 0) {
            throw new Refusal("400", "the request carries no " + field);
        }
        MessageType expected = template.getMessageType();
        try {
            template.fromRlp((RlpList) Rlp.decode2(raw).get(0));
        } catch (RuntimeException e) {
            throw new Refusal("400", field + " can not be decoded as a " + template.getClass().getSimpleName()
                    + ": " + e.getMessage());
        }
        if (template.getMessageType() != expected && template.getMessageType() != MessageType.MSG_TYPE_TX_REQ_LOCAL) {
            throw new Refusal("400", field + " holds a " + template.getMessageType() + ", not a " + expected);
        }
        return template;
    }

    private static void setGas(AbstractTransactionRequest request, Long gas) {
        if (gas != null && gas > 0) {
            request.setTxGas(BigInteger.valueOf(gas));
        }
    }

    private static byte[] codeOf(JSONObject body) throws Refusal {
        String code = required(body, "contractCode");
        String hex = stripHex(code);
        if (!hex.matches("([0-9a-fA-F]{2})+")) {
            throw new Refusal("400", "contractCode is no hex byte code");
        }
        return ByteUtils.hexStringToBytes(hex);
    }

    private static VMTypeEnum vmTypeOf(JSONObject body, VMTypeEnum fallback) throws Refusal {
        String vmType = body.getString("vmTypeEnum");
        if (vmType == null || vmType.isEmpty()) {
            return fallback;
        }
        try {
            return VMTypeEnum.valueOf(vmType);
        } catch (IllegalArgumentException e) {
            throw new Refusal("400", "no VM type " + vmType);
        }
    }

    private static Method methodOf(JSONObject body) throws Refusal {
        String method = body.getString("method");
        try {
            return Method.valueOf(method);
        } catch (RuntimeException e) {
            throw new Refusal("400", "no method " + method);
        }
    }

    private static String required(JSONObject body, String field) throws Refusal {
        String value = body.getString(field);
        if (value == null || value.isEmpty()) {
            throw new Refusal("400", "the call needs " + field);
        }
        return value;
    }

    private static JSONObject parse(String json) throws Refusal {
        try {
            JSONObject object = json == null || json.isEmpty() ? null : JSON.parseObject(json);
            return object == null ? new JSONObject() : object;
        } catch (RuntimeException e) {
            throw new Refusal("400", "requestStr is no JSON object: " + e.getMessage());
        }
    }

    private static Hash hashOf(String hex) throws Refusal {
        String value = hex == null ? "" : stripHex(hex);
        if (!value.matches("[0-9a-fA-F]{64}")) {
            throw new Refusal("400", "no transaction hash: " + hex);
        }
        return new Hash(ByteUtils.hexStringToBytes(value));
    }

    private static BigInteger numberOf(String number) throws Refusal {
        try {
            return new BigInteger(number.trim());
        } catch (RuntimeException e) {
            throw new Refusal("400", "no number: " + number);
        }
    }

    private static String stripHex(String hex) {
        return hex.startsWith("0x") || hex.startsWith("0X") ? hex.substring(2) : hex;
    }

    private static String json(com.alipay.mychain.sdk.domain.MychainObject object) {
        JSONObject json = new JSONObject(true);
        object.toJson(json);
        return json.toJSONString();
    }

    private static BaseResp ok(String data) {
        return BaseResp.builder().success(true).code("200").data(data).build();
    }

    private static BaseResp chainFailure(Response answer) {
        return ChainRelay.fail(String.valueOf(answer.getErrorCode().getErrorCode()),
                answer.getErrorCode().getErrorDesc());
    }
}
