/*
 * Sends administrative requests to a node and blocks for each reply. The requests cover log level
 * query and change, adding a group chain, database dumps, blacklist updates, certificate
 * revocation list, serial number and regex updates, and local configuration update and query.
 * Apart from callAdminMethod, each operation has two overloads: one without and one with a
 * Fixed20ByteArray myChainId, which goes into the request constructor. Log level and group chain
 * requests go out unsigned through sendSyncRequest. The others are built, signed with the caller's
 * SignerBase, then sent. Task-typed operations funnel through callAdminMethod, which sends an
 * AdminConcreteRequest wrapping a payload such as CertRegex or UpdateCrlData.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.admin.AdminTaskType;
import com.alipay.mychain.sdk.domain.status.LogLevel;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.admin.AddGroupChainRequest;
import com.alipay.mychain.sdk.message.admin.AddGroupChainResponse;
import com.alipay.mychain.sdk.message.admin.AdminCommonNewResponse;
import com.alipay.mychain.sdk.message.admin.AdminCommonResponse;
import com.alipay.mychain.sdk.message.admin.AdminConcreteRequest;
import com.alipay.mychain.sdk.message.admin.DumpDbRequest;
import com.alipay.mychain.sdk.message.admin.DumpDbResponse;
import com.alipay.mychain.sdk.message.admin.QueryLogLevelRequest;
import com.alipay.mychain.sdk.message.admin.QueryLogLevelResponse;
import com.alipay.mychain.sdk.message.admin.SetLogLevelRequest;
import com.alipay.mychain.sdk.message.admin.SetLogLevelResponse;
import com.alipay.mychain.sdk.message.admin.UpdateBlackListRequest;
import com.alipay.mychain.sdk.message.admin.UpdateBlackListResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.task.TimerTaskManager;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no state of its own. Each reply is cast to the concrete type its request is expected to
 * produce, so a mismatched reply throws ClassCastException in the caller's thread.
 */
public class AdminService extends BaseService {

    /**
     * Passes the three collaborators straight to BaseService.
     */
    public AdminService(INetwork client, TimerTaskManager timerTaskManager, ClientEnv env) {
        super(client, timerTaskManager, env);
    }

    /**
     * Queries without a chain id; no signer is involved.
     */
    public QueryLogLevelResponse queryLogLevel() {
        return (QueryLogLevelResponse) sendSyncRequest(new QueryLogLevelRequest());
    }

    /**
     * Same query, aimed at the chain named by myChainId.
     */
    public QueryLogLevelResponse queryLogLevel(BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        return (QueryLogLevelResponse) sendSyncRequest(new QueryLogLevelRequest(myChainId));
    }

    /**
     * Changes the log level with an unsigned request.
     */
    public SetLogLevelResponse setLogLevel(LogLevel logLevel) {
        return (SetLogLevelResponse) sendSyncRequest(new SetLogLevelRequest(logLevel));
    }

    public SetLogLevelResponse setLogLevel(LogLevel logLevel, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        return (SetLogLevelResponse) sendSyncRequest(new SetLogLevelRequest(logLevel, myChainId));
    }

    /**
     * privateKey is handed to the request constructor as is; this method neither signs the request
     * nor inspects the key.
     */
    public AddGroupChainResponse addGroupChain(Hash privateKey) {
        return (AddGroupChainResponse) sendSyncRequest(new AddGroupChainRequest(privateKey));
    }

    public AddGroupChainResponse addGroupChain(Hash privateKey, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        return (AddGroupChainResponse) sendSyncRequest(new AddGroupChainRequest(privateKey, myChainId));
    }

    /**
     * Builds the request from dumpType, dumpPath and the from identity, then signs it with
     * signerBase and only then sends it.
     */
    public DumpDbResponse dumpDB(DumpDbRequest.DumpDBType dumpType, String dumpPath, Identity from,
                                 SignerBase signerBase) {
        DumpDbRequest request = new DumpDbRequest(dumpType, dumpPath, from);
        request.sign(signerBase);
        return (DumpDbResponse) sendSyncRequest(request);
    }

    public DumpDbResponse dumpDB(DumpDbRequest.DumpDBType dumpType, String dumpPath, Identity from,
                                 SignerBase signerBase, BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        DumpDbRequest request = new DumpDbRequest(dumpType, dumpPath, from, myChainId);
        request.sign(signerBase);
        return (DumpDbResponse) sendSyncRequest(request);
    }

    /**
     * The blacklist is passed to the request as given, so an empty list still yields a signed
     * request.
     */
    public UpdateBlackListResponse updateBlackList(List<Identity> blackList, SignerBase signerBase) {
        UpdateBlackListRequest request = new UpdateBlackListRequest(blackList);
        request.sign(signerBase);
        return (UpdateBlackListResponse) sendSyncRequest(request);
    }

    public UpdateBlackListResponse updateBlackList(List<Identity> blackList, SignerBase signerBase,
                                                   BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        UpdateBlackListRequest request = new UpdateBlackListRequest(blackList, myChainId);
        request.sign(signerBase);
        return (UpdateBlackListResponse) sendSyncRequest(request);
    }

    /**
     * Signs the caller's request object, then sends it and returns the untyped Response. The
     * wrappers below cast this result to the type they expect.
     */
    public Response callAdminMethod(AdminConcreteRequest adminConcretRequest, SignerBase signerBase) {
        adminConcretRequest.sign(signerBase);
        return sendSyncRequest(adminConcretRequest);
    }

    /**
     * taskType comes from the caller, so this can send any AdminTaskType with the raw bytes
     * wrapped in UpdateCrlData. The reply is cast to AdminCommonResponse.
     */
    public AdminCommonResponse updateCrl(AdminTaskType taskType, byte[] data, SignerBase signer) {
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(taskType, new UpdateCrlData(data));
        return (AdminCommonResponse) callAdminMethod(adminConcreteRequest, signer);
    }

    public AdminCommonResponse updateCrl(AdminTaskType taskType, byte[] data, SignerBase signer,
                                         BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(taskType, new UpdateCrlData(data),
                myChainId);
        return (AdminCommonResponse) callAdminMethod(adminConcreteRequest, signer);
    }

    /**
     * Sends ADMIN_UPDATE_CERT_SERIAL_NUMBER with UpdateCertSerialNumberData built from the
     * caller's list of raw byte arrays. A null list throws NullPointerException at size() before
     * anything is signed.
     */
    public AdminCommonResponse updateCertSerialNumber(List<byte[]> serialNumber, SignerBase signerBase) {
        List<byte[]> serialNumberRlpBytes = new ArrayList<>(serialNumber.size());
        for (int i = 0; i < serialNumber.size(); i++) {
            serialNumberRlpBytes.add(Rlp.encodeElement(serialNumber.get(i)));
        }
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(
                AdminTaskType.ADMIN_UPDATE_CERT_SERIAL_NUMBER, new UpdateCertSerialNumberData(serialNumber));
        return (AdminCommonResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    public AdminCommonResponse updateCertSerialNumber(List<byte[]> serialNumber, SignerBase signerBase,
                                                      BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        List<byte[]> serialNumberRlpBytes = new ArrayList<>(serialNumber.size());
        for (int i = 0; i < serialNumber.size(); i++) {
            serialNumberRlpBytes.add(Rlp.encodeElement(serialNumber.get(i)));
        }
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(
                AdminTaskType.ADMIN_UPDATE_CERT_SERIAL_NUMBER, new UpdateCertSerialNumberData(serialNumber), myChainId);
        return (AdminCommonResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    /**
     * Both regex arrays go into a CertRegex payload, which serialises them in cn-then-ou order
     * under ADMIN_UPDATE_CERT_REGEX.
     */
    public AdminCommonResponse updateCertRegex(byte[] cnRegex, byte[] ouRegex, SignerBase signerBase) {
        CertRegex certRegex = new CertRegex(cnRegex, ouRegex);
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(AdminTaskType.ADMIN_UPDATE_CERT_REGEX,
                certRegex);
        return (AdminCommonResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    public AdminCommonResponse updateCertRegex(byte[] cnRegex, byte[] ouRegex, SignerBase signerBase,
                                               BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        CertRegex certRegex = new CertRegex(cnRegex, ouRegex);
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(AdminTaskType.ADMIN_UPDATE_CERT_REGEX,
                certRegex, myChainId);
        return (AdminCommonResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    /**
     * The configuration text is encoded as UTF-8 and carried in an UpdateCrlData payload under
     * ADMIN_UPDATE_LOCAL_CONF. The reply is cast to AdminCommonNewResponse, not
     * AdminCommonResponse. A null data throws NullPointerException at getBytes.
     */
    public AdminCommonNewResponse updateLocalConf(String data, SignerBase signerBase) {
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(AdminTaskType.ADMIN_UPDATE_LOCAL_CONF,
                new UpdateCrlData(data.getBytes(StandardCharsets.UTF_8)));
        return (AdminCommonNewResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    public AdminCommonNewResponse updateLocalConf(String data, SignerBase signerBase,
                                                  BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(AdminTaskType.ADMIN_UPDATE_LOCAL_CONF,
                new UpdateCrlData(data.getBytes(StandardCharsets.UTF_8)), myChainId);
        return (AdminCommonNewResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    /**
     * Same payload shape as updateLocalConf; only the task type differs (ADMIN_QUERY_LOCAL_CONF),
     * and data is UTF-8 encoded the same way.
     */
    public AdminCommonNewResponse queryLocalConf(String data, SignerBase signerBase) {
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(AdminTaskType.ADMIN_QUERY_LOCAL_CONF,
                new UpdateCrlData(data.getBytes(StandardCharsets.UTF_8)));
        return (AdminCommonNewResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }

    /**
     * Chain-targeted query; myChainId is the only difference from the overload above.
     */
    public AdminCommonNewResponse queryLocalConf(String data, SignerBase signerBase,
                                                 BaseFixedSizeByteArray.Fixed20ByteArray myChainId) {
        AdminConcreteRequest adminConcreteRequest = new AdminConcreteRequest(AdminTaskType.ADMIN_QUERY_LOCAL_CONF,
                new UpdateCrlData(data.getBytes(StandardCharsets.UTF_8)), myChainId);
        return (AdminCommonNewResponse) callAdminMethod(adminConcreteRequest, signerBase);
    }
}
