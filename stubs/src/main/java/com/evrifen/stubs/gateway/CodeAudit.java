/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class is its contract code audit.
 */
package com.evrifen.stubs.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The gateway's contract code audit: a static analysis of Solidity source by line patterns.
 * <ul>
 *     <li>StaticAnalysis runs the rules over the code and keeps the report under the order id;</li>
 *     <li>QueryAuditResult hands the kept report of an order id back;</li>
 *     <li>FUZZ (running the contract with generated inputs) needs a contract VM, which the stand-in
 *     does not have: it is refused.</li>
 * </ul>
 * A report is {orderId, entryPoint, staticAnalysisType, status "FINISHED", lines, findings [{rule,
 * severity, line, text}]}.
 */
public class CodeAudit {

    private static final Map<String, Rule> RULES = rules();

    private final Map<String, JSONObject> reports = new HashMap<String, JSONObject>();

    /**
     * Serves one audit call.
     *
     * @param method             StaticAnalysis, FUZZ or QueryAuditResult
     * @param orderId            the order id
     * @param code               the contract source (StaticAnalysis)
     * @param entryPoint         the entry file's path (StaticAnalysis)
     * @param staticAnalysisType the language; empty or "solidity"
     * @return the report
     * @throws Refusal "400" for a missing order id or code, another language, FUZZ or another method;
     *                 "404" for a query of an unknown order
     */
    public synchronized JSONObject audit(String method, String orderId, String code, String entryPoint,
                                         String staticAnalysisType) throws Refusal {
        if (orderId == null || orderId.isEmpty()) {
            throw new Refusal("400", "a code audit needs an orderId");
        }
        if ("QueryAuditResult".equals(method)) {
            JSONObject report = reports.get(orderId);
            if (report == null) {
                throw new Refusal("404", "no audit order " + orderId);
            }
            return report;
        }
        if ("FUZZ".equals(method)) {
            throw new Refusal("400", "fuzzing runs the contract, and the gateway stand-in has no contract VM");
        }
        if (!"StaticAnalysis".equals(method)) {
            throw new Refusal("400", "no code audit method " + method);
        }
        if (staticAnalysisType != null && !staticAnalysisType.isEmpty()
                && !"solidity".equalsIgnoreCase(staticAnalysisType)) {
            throw new Refusal("400", "static analysis of " + staticAnalysisType + " is not offered, only solidity");
        }
        if (code == null || code.isEmpty()) {
            throw new Refusal("400", "a static analysis needs the contract code");
        }
        JSONObject report = new JSONObject(true);
        report.put("orderId", orderId);
        report.put("entryPoint", entryPoint);
        report.put("staticAnalysisType", "solidity");
        report.put("status", "FINISHED");
        String[] lines = code.split("\r?\n", -1);
        report.put("lines", lines.length);
        JSONArray findings = new JSONArray();
        for (int i = 0; i < lines.length; i++) {
            String line = stripComment(lines[i]);
            for (Map.Entry<String, Rule> rule : RULES.entrySet()) {
                Matcher matcher = rule.getValue().pattern.matcher(line);
                if (matcher.find()) {
                    JSONObject finding = new JSONObject(true);
                    finding.put("rule", rule.getKey());
                    finding.put("severity", rule.getValue().severity);
                    finding.put("line", i + 1);
                    finding.put("text", lines[i].trim());
                    findings.add(finding);
                }
            }
        }
        report.put("findings", findings);
        reports.put(orderId, report);
        return report;
    }

    private static String stripComment(String line) {
        int comment = line.indexOf("//");
        return comment < 0 ? line : line.substring(0, comment);
    }

    private static Map<String, Rule> rules() {
        Map<String, Rule> rules = new LinkedHashMap<String, Rule>();
        rules.put("tx-origin-auth", new Rule("HIGH", "\\btx\\.origin\\b"));
        rules.put("self-destruct", new Rule("HIGH", "\\b(selfdestruct|suicide)\\s*\\("));
        rules.put("delegatecall", new Rule("HIGH", "\\.delegatecall\\s*[({]"));
        rules.put("low-level-value-call", new Rule("MEDIUM", "\\.call(\\.value\\s*\\(|\\s*\\{\\s*value)"));
        rules.put("unchecked-send", new Rule("MEDIUM", "^\\s*[\\w.\\[\\]()]+\\.send\\s*\\("));
        rules.put("timestamp-dependence", new Rule("LOW", "\\b(block\\.timestamp|now)\\b"));
        rules.put("floating-pragma", new Rule("LOW", "pragma\\s+solidity\\s*[\\^>~]"));
        return rules;
    }

    private static final class Rule {
        private final String severity;
        private final Pattern pattern;

        private Rule(String severity, String regex) {
            this.severity = severity;
            this.pattern = Pattern.compile(regex);
        }
    }
}
