/*
 * STAND-IN: the REST gateway stand-in. The REST client (RestClient) talks to the BaaS REST gateway,
 * which can't be had here, so this HTTP server on loopback stands in for it: it checks handshakes and
 * tokens and carries the client's calls to the chain node stand-in through the SDK's MychainClient.
 */
package com.evrifen.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.api.logging.AbstractLoggerFactory;
import com.alipay.mychain.sdk.api.logging.ILogger;
import com.evrifen.mychain.baas.tool.restclient.response.AckMQMessageResponse;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResponse;
import com.evrifen.mychain.baas.tool.restclient.response.ConsumeMQMessageResponse;
import com.evrifen.mychain.rest.v2.response.RestResponse;
import com.evrifen.stubs.StandInSettings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The REST gateway stand-in: an HTTP server (the JDK's com.sun.net.httpserver) on a loopback
 * address serving the paths the REST client calls. Every answer is HTTP 200 with a JSON body (HTTP
 * 404 for a path it does not serve):
 * <ul>
 *     <li>POST /api/contract/shakeHand {accessId, time, secret}: {@link AccessControl#handshake}; BaseResp
 *     with the token as data;</li>
 *     <li>POST /api/contract/chainCall, /api/contract/chainCallForBiz: {@link ChainCalls}; BaseResp;</li>
 *     <li>POST /api/contract/codeAudit: {@link CodeAudit}; BaseResp with the report JSON;</li>
 *     <li>POST /api/cccs/admin/{bind|unbind|query} (CccsAdminRequest): CCCS tenants bound to the chain;
 *     BaseResp with {bizId, cccsTenantIds};</li>
 *     <li>POST /v2/api/... with header "token": {@link ChainCalls#v2}; RestResponse;</li>
 *     <li>GET / PUT /api/v1/chains/{bizid}/networks/{network}/triggers/{streamId}/messages with header
 *     "Authorization: Bearer &lt;token&gt;": consume and ack of {@link MessageStreams}; {success,
 *     error {code, message}, data}.</li>
 * </ul>
 * A missing, unknown or expired token is answered code "202" (error code 202 on the MQ paths), which
 * makes the client shake hands again. The REST client's restUrl and dataUrl both point here.
 */
public class RestGatewayStub implements Closeable {

    /**
     * The settings file main reads when none is named.
     */
    public static final String DEFAULT_SETTINGS = "stubs/gateway/gateway.properties";

    private static final ILogger LOGGER = AbstractLoggerFactory.getInstance(RestGatewayStub.class);

    private static final Set<String> CONTRACT_PATHS = new HashSet<String>(Arrays.asList("/api/contract/shakeHand",
            "/api/contract/chainCall", "/api/contract/chainCallForBiz", "/api/contract/codeAudit"));

    private static final Pattern MQ_PATH = Pattern.compile(
            "/api/v1/chains/([^/]+)/networks/([^/]+)/triggers/([^/]+)/messages");

    private final HttpServer server;
    private final ExecutorService executor;
    private final ChainRelay relay;
    private final AccessControl access;
    private final TenantAdmin admin;
    private final MessageStreams streams;
    private final CodeAudit audit = new CodeAudit();
    private final ChainCalls calls;

    private RestGatewayStub(HttpServer server, ExecutorService executor, ChainRelay relay, AccessControl access,
                            TenantAdmin admin, MessageStreams streams, String bizid) {
        this.server = server;
        this.executor = executor;
        this.relay = relay;
        this.access = access;
        this.admin = admin;
        this.streams = streams;
        this.calls = new ChainCalls(bizid, relay, access, admin, streams);
    }

    /**
     * Connects to the chain node of the settings and starts listening.
     *
     * @param settings the settings
     * @return the running gateway
     * @throws IOException when the port can't be bound
     */
    public static RestGatewayStub start(GatewaySettings settings) throws IOException {
        String bizid = settings.require("bizid");
        AccessControl access = new AccessControl(settings.getTokenTtlMs());
        access.addKey(settings.require("tenantid"), settings.require("access.id"),
                new String(settings.read("access.publicKey"), StandardCharsets.UTF_8), Collections.singleton(bizid));
        TenantAdmin admin = new TenantAdmin(bizid, "stand-in", 1);
        MessageStreams streams = new MessageStreams(settings.get("mq.network", "_default"),
                settings.require("mq.streamId"), settings.get("mq.group", "default"));
        ChainRelay relay = ChainRelay.start(settings);
        relay.addListener(streams);
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(settings.getHost(), settings.getPort()), 50);
        } catch (IOException e) {
            relay.close();
            throw e;
        }
        final AtomicInteger threads = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "rest-gateway-stand-in-" + threads.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        final RestGatewayStub gateway = new RestGatewayStub(server, executor, relay, access, admin, streams, bizid);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                gateway.serve(exchange);
            }
        });
        server.setExecutor(executor);
        server.start();
        LOGGER.info("REST gateway stand-in listening on {}, chain {}, node {}:{}", gateway.getUrl(), bizid,
                settings.getNodeHost().getHostAddress(), settings.getNodePort());
        return gateway;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * @return the gateway's address, the REST client's restUrl and dataUrl
     */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public AccessControl getAccessControl() {
        return access;
    }

    public TenantAdmin getAdmin() {
        return admin;
    }

    /**
     * Stops listening and disconnects from the node.
     */
    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
        relay.close();
    }

    // ------------------------------------------------------------------ dispatch

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String verb = exchange.getRequestMethod();
            Matcher mq = MQ_PATH.matcher(path);
            Object answer;
            if (mq.matches() && ("GET".equals(verb) || "PUT".equals(verb))) {
                answer = messages(exchange, verb, mq.group(1), mq.group(2), mq.group(3));
            } else if (!"POST".equals(verb)) {
                answer = null;
            } else if (path.startsWith("/v2/api/")) {
                answer = v2(path.substring("/v2/api/".length()), exchange);
            } else if (CONTRACT_PATHS.contains(path) || path.startsWith("/api/cccs/admin/")) {
                answer = contract(path, exchange);
            } else {
                answer = null;
            }
            if (answer == null) {
                send(exchange, 404, BaseResp.builder().success(false).code("404")
                        .data("the gateway stand-in serves no " + verb + " " + path).build());
            } else {
                send(exchange, 200, answer);
            }
        } catch (BadRequest e) {
            send(exchange, 200, BaseResp.builder().success(false).code("400").data(e.getMessage()).build());
        } catch (RuntimeException e) {
            LOGGER.error("REST gateway stand-in: " + exchange.getRequestURI() + " failed", e);
            send(exchange, 200, BaseResp.builder().success(false).code("500").data(String.valueOf(e)).build());
        } finally {
            exchange.close();
        }
    }

    /**
     * The /api/contract/ and /api/cccs/admin/ paths, answered with a BaseResp.
     */
    private Object contract(String path, HttpExchange exchange) throws IOException {
        JSONObject body = body(exchange);
        try {
            if ("/api/contract/shakeHand".equals(path)) {
                return ok(access.handshake(body.getString("accessId"), body.getString("time"),
                        body.getString("secret")));
            }
            String accessId = access.accessIdOf(body.getString("token"));
            if ("/api/contract/chainCall".equals(path)) {
                return calls.chainCall(body, accessId);
            } else if ("/api/contract/chainCallForBiz".equals(path)) {
                return calls.bizCall(body, accessId);
            } else if ("/api/contract/codeAudit".equals(path)) {
                return ok(audit.audit(body.getString("method"), body.getString("orderId"), body.getString("code"),
                        body.getString("entryPoint"), body.getString("staticAnalysisType")).toJSONString());
            } else {
                String bizId = body.getString("bizId");
                if (!access.isAuthorized(accessId, bizId)) {
                    throw new Refusal("403", "access key " + accessId + " may not use chain " + bizId);
                }
                return ok(admin.cccs(path.substring("/api/cccs/admin/".length()), bizId,
                        body.getString("cccsTenantId")).toJSONString());
            }
        } catch (Refusal refusal) {
            return BaseResp.builder().success(false).code(refusal.getCode()).data(refusal.getMessage()).build();
        }
    }

    /**
     * The /v2/api/ paths, answered with a RestResponse.
     */
    private Object v2(String path, HttpExchange exchange) throws IOException {
        JSONObject body = body(exchange);
        try {
            return calls.v2(path, body, access.accessIdOf(exchange.getRequestHeaders().getFirst("token")));
        } catch (Refusal refusal) {
            RestResponse<Object> response = new RestResponse<Object>();
            response.setSuccess(false);
            response.setCode(refusal.getCode());
            response.setMessage(refusal.getMessage());
            return response;
        }
    }

    /**
     * The message service paths: GET consumes, PUT acks (body: the receipt handles as a JSON array).
     */
    private Object messages(HttpExchange exchange, String verb, String bizId, String network, String streamId)
            throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String group = query.get("group");
        BaseResponse<?> response = "GET".equals(verb) ? new ConsumeMQMessageResponse() : new AckMQMessageResponse();
        try {
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String accessId = access.accessIdOf(authorization != null && authorization.startsWith("Bearer ")
                    ? authorization.substring("Bearer ".length()) : null);
            if (!access.isAuthorized(accessId, bizId)) {
                throw new Refusal("403", "access key " + accessId + " may not use chain " + bizId);
            }
            if ("GET".equals(verb)) {
                ((ConsumeMQMessageResponse) response).setData(streams.consume(bizId, network, streamId, group,
                        intOf(query.get("numOfMessages"), 5), intOf(query.get("waitSeconds"), 5),
                        query.containsKey("lockSeconds") ? intOf(query.get("lockSeconds"), 0) : null));
            } else {
                String text = readBody(exchange);
                List<String> handles = text.trim().isEmpty() ? Collections.<String>emptyList()
                        : JSONArray.parseArray(text, String.class);
                ((AckMQMessageResponse) response).setData(streams.ack(bizId, network, streamId, group, handles));
            }
            response.setSuccess(true);
            response.getError().setCode(0);
            response.getError().setMessage("success");
        } catch (Refusal refusal) {
            response.setSuccess(false);
            response.getError().setCode(intOf(refusal.getCode(), 500));
            response.getError().setMessage(refusal.getMessage());
        }
        return response;
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static BaseResp ok(String data) {
        return BaseResp.builder().success(true).code("200").data(data).build();
    }

    private static JSONObject body(HttpExchange exchange) throws IOException {
        String text = readBody(exchange);
        if (text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            JSONObject body = JSON.parseObject(text);
            return body == null ? new JSONObject() : body;
        } catch (RuntimeException e) {
            throw new BadRequest("the request body is no JSON object: " + e.getMessage());
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) >= 0) {
            out.write(buffer, 0, read);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, Object answer) throws IOException {
        byte[] bytes = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.flush();
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<String, String>();
        if (rawQuery == null) {
            return values;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static int intOf(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A request body that is no JSON object: answered "400".
     */
    private static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;

        private BadRequest(String message) {
            super(message);
        }
    }

    /**
     * Starts the gateway stand-in and serves until the process is stopped. The chain node stand-in
     * must be running (node.port).
     * <pre>
     *     java -cp &lt;classpath&gt; com.evrifen.stubs.gateway.RestGatewayStub [settings file] [name=value ...]
     * </pre>
     * The settings file defaults to stubs/gateway/gateway.properties; name=value arguments override
     * its settings (e.g. port=18140 node.port=18130).
     *
     * @param args the settings file and overrides
     * @throws Exception when the gateway can't start
     */
    public static void main(String[] args) throws Exception {
        GatewaySettings settings = StandInSettings.fromArgs(args, DEFAULT_SETTINGS, GatewaySettings::load);
        final RestGatewayStub gateway = start(settings);
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                gateway.close();
            }
        }));
        System.out.println("REST gateway stand-in listening on " + gateway.getUrl() + " (chain "
                + settings.get("bizid", "") + ", access id " + settings.get("access.id", "") + "); stop it with Ctrl-C");
        Thread.currentThread().join();
    }
}
