/*
 * STAND-IN: part of the chain node stand-in. A real chain node can't be had here, so
 * ChainNodeStub stands in for one; this class answers the admin requests it receives.
 */
package com.evrifen.stubs.node;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.domain.account.Account;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.admin.AdminTaskType;
import com.alipay.mychain.sdk.domain.block.Block;
import com.alipay.mychain.sdk.domain.status.LogLevel;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.MessageFactory;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Request;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.admin.AddGroupChainRequest;
import com.alipay.mychain.sdk.message.admin.AdminCommonNewResponse;
import com.alipay.mychain.sdk.message.admin.AdminCommonRequest;
import com.alipay.mychain.sdk.message.admin.DumpDbRequest;
import com.alipay.mychain.sdk.message.admin.QueryLogLevelResponse;
import com.alipay.mychain.sdk.message.admin.SetLogLevelRequest;
import com.alipay.mychain.sdk.message.admin.UpdateBlackListRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray.Fixed20ByteArray;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * The node stand-in's admin state and its answers to the admin requests:
 * <ul>
 *     <li>log level: queried and set (the stand-in only keeps it);</li>
 *     <li>black list: replaced by a request signed by an admin (a key of a genesis account); the
 *     ledger refuses the listed senders' transactions;</li>
 *     <li>dump db: an admin ("from", a genesis account, signing the request) makes the stand-in
 *     write its blocks (DUMP_BLOCK), its accounts (DUMP_STATE) or both (DUMP_ALL) to the path, one
 *     JSON object a line;</li>
 *     <li>add group chain: the group chain of the private key (Ledger.groupIdOf) is joined;</li>
 *     <li>admin tasks (AdminCommonRequest, signed by an admin): ADMIN_UPDATE_CRL takes an X.509
 *     CRL (DER or PEM), ADMIN_UPDATE_CERT_SERIAL_NUMBER a list of revoked certificate serial
 *     numbers, ADMIN_UPDATE_CERT_REGEX the regexes a client certificate's CN and OU must match
 *     (empty: any); each replaces the one before and decides which TLS clients
 *     {@link #refusal(X509Certificate)} lets in. ADMIN_UPDATE_LOCAL_CONF merges a JSON object into
 *     the local configuration; ADMIN_QUERY_LOCAL_CONF answers the JSON of the named entry (all
 *     entries for an empty name) as AdminCommonNewResponse data.</li>
 * </ul>
 * A request whose signature is not an admin's is answered SDK_SIGN_TOOL_VERIFY_ERROR; one the
 * stand-in can't carry out, OTHERS. Thread-safe.
 */
public class NodeAdmin {

    private final Ledger ledger;
    private LogLevel logLevel = LogLevel.INFO;
    private final Set<BigInteger> crlSerials = new LinkedHashSet<BigInteger>();
    private final Set<BigInteger> revokedSerials = new LinkedHashSet<BigInteger>();
    private Pattern cnRegex;
    private Pattern ouRegex;
    private final JSONObject localConf = new JSONObject(true);
    private final Set<Fixed20ByteArray> groupChains = new LinkedHashSet<Fixed20ByteArray>();

    public NodeAdmin(Ledger ledger) {
        this.ledger = ledger;
    }

    /**
     * Answers an admin request.
     */
    public synchronized Response handle(Request request) {
        switch (request.getMessageType()) {
            case MSG_TYPE_ADMIN_REQ_LOG_LEVEL: {
                QueryLogLevelResponse response = RequestHandler.answer(request, ErrorCode.SUCCESS);
                response.setLogLevel(logLevel);
                return response;
            }
            case MSG_TYPE_ADMIN_REQ_UPDATE_LOG_LEVEL: {
                LogLevel level = ((SetLogLevelRequest) request).getLogLevel();
                if (level != null) {
                    logLevel = level;
                }
                return RequestHandler.answer(request, level == null ? ErrorCode.OTHERS : ErrorCode.SUCCESS);
            }
            case MSG_TYPE_ADMIN_REQ_ADD_GROUP_CHAIN: {
                AddGroupChainRequest add = (AddGroupChainRequest) request;
                if (add.isValid()) {
                    groupChains.add(Ledger.groupIdOf(add.getPrivateKey().getValue()));
                }
                return RequestHandler.answer(request, add.isValid() ? ErrorCode.SUCCESS : ErrorCode.OTHERS);
            }
            case MSG_TYPE_ADMIN_REQ_UPDATE_BLACK_LIST:
                return updateBlackList((UpdateBlackListRequest) request);
            case MSG_TYPE_ADMIN_REQ_DUMP_DB:
                return dump((DumpDbRequest) request);
            default:
                return task((AdminCommonRequest) request);
        }
    }

    /**
     * @return the group chains joined, by id
     */
    public synchronized Set<Fixed20ByteArray> getGroupChains() {
        return new LinkedHashSet<Fixed20ByteArray>(groupChains);
    }

    /**
     * Whether a TLS client with this certificate may connect.
     *
     * @return why it may not, null when it may
     */
    public synchronized String refusal(X509Certificate certificate) {
        BigInteger serial = certificate.getSerialNumber();
        if (crlSerials.contains(serial) || revokedSerials.contains(serial)) {
            return "certificate " + serial.toString(16) + " is revoked";
        }
        X500Name subject = X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded());
        if (!matches(cnRegex, subject.getRDNs(BCStyle.CN)) || !matches(ouRegex, subject.getRDNs(BCStyle.OU))) {
            return "certificate subject " + subject + " does not match the CN/OU regexes";
        }
        return null;
    }

    private static boolean matches(Pattern pattern, RDN[] rdns) {
        if (pattern == null) {
            return true;
        }
        for (RDN rdn : rdns) {
            if (pattern.matcher(IETFUtils.valueToString(rdn.getFirst().getValue())).matches()) {
                return true;
            }
        }
        return false;
    }

    private Response updateBlackList(UpdateBlackListRequest request) {
        if (!request.isValid()) {
            return RequestHandler.answer(request, ErrorCode.OTHERS);
        }
        List<byte[]> items = new ArrayList<byte[]>();
        for (Identity id : request.getBlackList()) {
            items.add(Rlp.encodeElement(id.getValue()));
        }
        if (!ledger.isAdminSignature(hash(Rlp.encodeList(items)), request.getSignature())) {
            return RequestHandler.answer(request, ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR);
        }
        ledger.setBlackList(request.getBlackList());
        return RequestHandler.answer(request, ErrorCode.SUCCESS);
    }

    private Response dump(DumpDbRequest request) {
        if (!request.isValid()) {
            return RequestHandler.answer(request, ErrorCode.OTHERS);
        }
        if (!ledger.isAdmin(request.getFrom())
                || !ledger.isSignedBy(request.getFrom(), request.hash().getValue(), request.getSignature())) {
            return RequestHandler.answer(request, ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR);
        }
        DumpDbRequest.DumpDBType type = request.getDumpType();
        try (Writer out = Files.newBufferedWriter(Paths.get(request.getDumpPath()), StandardCharsets.UTF_8)) {
            BigInteger last = ledger.getLastBlock().getBlockHeader().getNumber();
            if (type != DumpDbRequest.DumpDBType.DUMP_STATE) {
                for (BigInteger n = BigInteger.ZERO; n.compareTo(last) <= 0; n = n.add(BigInteger.ONE)) {
                    Block block = ledger.getBlock(n);
                    JSONObject json = new JSONObject(true);
                    block.toJson(json);
                    out.write(json.toJSONString() + "\n");
                }
            }
            if (type != DumpDbRequest.DumpDBType.DUMP_BLOCK) {
                for (Account account : ledger.getAccounts()) {
                    JSONObject json = new JSONObject(true);
                    account.toJson(json);
                    out.write(json.toJSONString() + "\n");
                }
            }
        } catch (IOException | RuntimeException e) {
            return RequestHandler.answer(request, ErrorCode.OTHERS);
        }
        return RequestHandler.answer(request, ErrorCode.SUCCESS);
    }

    /**
     * An admin task: AdminCommonResponse, or AdminCommonNewResponse for the local conf tasks.
     */
    private Response task(AdminCommonRequest request) {
        AdminTaskType type = AdminTaskType.valueOf(request.getTaskType());
        boolean conf = type == AdminTaskType.ADMIN_UPDATE_LOCAL_CONF || type == AdminTaskType.ADMIN_QUERY_LOCAL_CONF;
        Response response = conf ? MessageFactory.<Response>getResponse(MessageType.MSG_TYPE_ADMIN_RESP_COMMON_NEW,
                request, ErrorCode.SUCCESS) : RequestHandler.<Response>answer(request, ErrorCode.SUCCESS);
        response.setGroupId(request.getGroupId());
        if (!ledger.isAdminSignature(request.hash().getValue(), request.getSignature())) {
            response.setErrorCode(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR);
            return response;
        }
        try {
            RlpList data = (RlpList) Rlp.decode2(request.getData()).get(0);
            if (type == AdminTaskType.ADMIN_UPDATE_CRL) {
                crlSerials.clear();
                crlSerials.addAll(revokedBy(data.get(0).getRlpData()));
            } else if (type == AdminTaskType.ADMIN_UPDATE_CERT_SERIAL_NUMBER) {
                revokedSerials.clear();
                for (RlpElement serial : data) {
                    revokedSerials.add(new BigInteger(1, serial.getRlpData()));
                }
            } else if (type == AdminTaskType.ADMIN_UPDATE_CERT_REGEX) {
                cnRegex = regex(data.get(0).getRlpData());
                ouRegex = regex(data.get(1).getRlpData());
            } else if (type == AdminTaskType.ADMIN_UPDATE_LOCAL_CONF) {
                localConf.putAll(JSON.parseObject(ByteUtils.byteArrayToString(data.get(0).getRlpData())));
            } else if (type == AdminTaskType.ADMIN_QUERY_LOCAL_CONF) {
                String name = ByteUtils.byteArrayToString(data.get(0).getRlpData());
                JSONObject answer = new JSONObject(true);
                if (name.isEmpty()) {
                    answer.putAll(localConf);
                } else if (localConf.containsKey(name)) {
                    answer.put(name, localConf.get(name));
                } else {
                    response.setErrorCode(ErrorCode.SERVICE_QUERY_NO_RESULT);
                }
                ((AdminCommonNewResponse) response).setData(ByteUtils.stringToByteArray(answer.toJSONString()));
            } else {
                response.setErrorCode(ErrorCode.OTHERS);
            }
        } catch (RuntimeException | CertificateException | CRLException e) {
            response.setErrorCode(ErrorCode.OTHERS);
        }
        return response;
    }

    private static Set<BigInteger> revokedBy(byte[] crlBytes) throws CertificateException, CRLException {
        X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crlBytes));
        Set<BigInteger> serials = new LinkedHashSet<BigInteger>();
        if (crl.getRevokedCertificates() != null) {
            for (X509CRLEntry entry : crl.getRevokedCertificates()) {
                serials.add(entry.getSerialNumber());
            }
        }
        return serials;
    }

    private static Pattern regex(byte[] bytes) {
        String regex = ByteUtils.byteArrayToString(bytes);
        try {
            return regex.isEmpty() ? null : Pattern.compile(regex);
        } catch (PatternSyntaxException e) {
            throw new IllegalArgumentException("invalid regex " + regex, e);
        }
    }

    private static byte[] hash(byte[] data) {
        return HashFactory.getHash().hash(data);
    }
}
