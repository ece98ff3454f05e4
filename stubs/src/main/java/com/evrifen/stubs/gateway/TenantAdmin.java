/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class keeps what its admin calls set.
 */
package com.evrifen.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evrifen.mychain.rest.model.TenantBizChainConfig;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the gateway's admin calls keep: chain configs registered per chain (REGISTERBLOCKCHAINCONFIG,
 * DELETEBLOCKCHAINCONFIG), tenants' maximum TPS (SyncTenantMaxTPS), CCCS tenants bound to a chain,
 * and the progress of reliable event listeners (GETEVENTTOPICBLOCKNUM / UPDATEEVENTTOPICBLOCKNUM).
 */
public class TenantAdmin {

    private final Map<String, JSONObject> chainConfigs = new LinkedHashMap<String, JSONObject>();

    private final Map<String, Long> maxTps = new HashMap<String, Long>();

    private final Map<String, Set<String>> cccsTenants = new HashMap<String, Set<String>>();

    private final Map<String, BigInteger> eventProgress = new HashMap<String, BigInteger>();

    /**
     * @param bizId   the chain the gateway serves from its start
     * @param source  its config source
     * @param version its config version
     */
    public TenantAdmin(String bizId, String source, int version) {
        JSONObject config = new JSONObject(true);
        config.put("propValue", "{}");
        config.put("source", source);
        config.put("version", version);
        chainConfigs.put(bizId, config);
    }

    /**
     * Registers (or replaces) a chain config.
     *
     * @param bizId       the chain
     * @param requestText the request JSON {propValue, source, version}; propValue is the chain
     *                    client config JSON
     * @return the stored config
     * @throws Refusal "400" when the request is not such JSON
     */
    public synchronized JSONObject registerChain(String bizId, String requestText) throws Refusal {
        JSONObject request;
        try {
            request = JSON.parseObject(requestText);
            if (request == null || JSON.parseObject(request.getString("propValue")) == null) {
                throw new Refusal("400", "chain config has no propValue");
            }
        } catch (RuntimeException e) {
            throw new Refusal("400", "chain config is no JSON: " + e.getMessage());
        }
        JSONObject config = new JSONObject(true);
        config.put("propValue", request.getString("propValue"));
        config.put("source", request.getString("source"));
        config.put("version", request.getIntValue("version"));
        chainConfigs.put(bizId, config);
        return config;
    }

    /**
     * @throws Refusal "404" when no config is registered for the chain
     */
    public synchronized void deleteChain(String bizId) throws Refusal {
        if (chainConfigs.remove(bizId) == null) {
            throw new Refusal("404", "no chain config is registered for " + bizId);
        }
    }

    /**
     * @param requestText {tenantId, maxTPS}
     * @return the tenant id
     */
    public synchronized String syncMaxTps(String requestText) throws Refusal {
        JSONObject request = JSON.parseObject(requestText);
        if (request == null || request.getString("tenantId") == null || !request.containsKey("maxTPS")) {
            throw new Refusal("400", "SyncTenantMaxTPS needs tenantId and maxTPS");
        }
        maxTps.put(request.getString("tenantId"), request.getLong("maxTPS"));
        return request.getString("tenantId");
    }

    /**
     * A tenant's settings for a chain.
     *
     * @param messageServiceOpen whether the chain's message service is open
     * @throws Refusal "404" when no config is registered for the chain
     */
    public synchronized TenantBizChainConfig tenantConfig(String tenantId, String bizId, boolean messageServiceOpen)
            throws Refusal {
        JSONObject chain = chainConfigs.get(bizId);
        if (chain == null) {
            throw new Refusal("404", "no chain config is registered for " + bizId);
        }
        TenantBizChainConfig config = new TenantBizChainConfig();
        config.setTenantId(tenantId);
        config.setBizId(bizId);
        config.setVersion(chain.getIntValue("version"));
        config.setSource(chain.getString("source"));
        Long tps = maxTps.get(tenantId);
        config.setMaxTPS(tps == null ? 0 : tps);
        config.setMessageServiceOpen(messageServiceOpen);
        return config;
    }

    // ------------------------------------------------------------------ CCCS

    /**
     * Serves a CCCS admin call.
     *
     * @param action       bind, unbind or query
     * @param bizId        the chain
     * @param cccsTenantId the CCCS tenant
     * @return {bizId, cccsTenantIds}: the CCCS tenants bound to the chain afterwards
     * @throws Refusal "404" for another action, "400" for binding a bound tenant or unbinding an
     *                 unbound one
     */
    public synchronized JSONObject cccs(String action, String bizId, String cccsTenantId) throws Refusal {
        Set<String> bound = cccsTenants.get(bizId);
        if (bound == null) {
            bound = new LinkedHashSet<String>();
            cccsTenants.put(bizId, bound);
        }
        if ("bind".equals(action)) {
            if (cccsTenantId == null || !bound.add(cccsTenantId)) {
                throw new Refusal("400", "CCCS tenant " + cccsTenantId + " is bound to " + bizId + " already");
            }
        } else if ("unbind".equals(action)) {
            if (!bound.remove(cccsTenantId)) {
                throw new Refusal("400", "CCCS tenant " + cccsTenantId + " is not bound to " + bizId);
            }
        } else if (!"query".equals(action)) {
            throw new Refusal("404", "no CCCS admin call " + action);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("bizId", bizId);
        answer.put("cccsTenantIds", bound);
        return answer;
    }

    // ------------------------------------------------------------------ reliable events

    /**
     * @return the last block an event listener processed, null when it has kept none
     */
    public synchronized BigInteger eventProgress(String bizId, String eventId) {
        return eventProgress.get(bizId + "/" + eventId);
    }

    /**
     * Moves an event listener's progress; it can go back only when forced.
     *
     * @throws Refusal "400" for a block number lower than the kept one without force
     */
    public synchronized BigInteger updateEventProgress(String bizId, String eventId, BigInteger blockNumber,
                                                       boolean force) throws Refusal {
        String key = bizId + "/" + eventId;
        BigInteger kept = eventProgress.get(key);
        if (!force && kept != null && blockNumber.compareTo(kept) < 0) {
            throw new Refusal("400", "event " + eventId + " is at block " + kept + " already, not moved back to "
                    + blockNumber);
        }
        eventProgress.put(key, blockNumber);
        return blockNumber;
    }
}
