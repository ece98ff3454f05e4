/*
 * Carries one receipt and converts it to and from RLP and JSON. Each log goes through LogEntry's
 * own encoders, so the log list nests one level deeper in both forms. RLP keeps the output as raw
 * bytes, while JSON writes it as hex and uses the snake_case keys result, gas_used, output and
 * logs, which differ from the bean names. The decoders build a new log list each time instead of
 * adding to the old one.
 */
package com.alipay.mychain.sdk.domain.transaction;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mychain.sdk.domain.MychainObject;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.rlp.RlpElement;
import com.alipay.mychain.sdk.rlp.RlpList;
import com.alipay.mychain.sdk.utils.ByteUtils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one transaction: the result code (ErrorCode.SUCCESS's code on success), the
 * gas used, the output (a contract call's return data) and the event logs. RLP form is [result,
 * gas used, output, [log...]]. The getters and setters also give fastjson's bean form (as the REST
 * client reads it): result, gasUsed, output (Base64), logs.
 */
public class TransactionReceipt extends MychainObject {

    private long result;

    /**
     * Zero gas, empty output and an empty log list let an unfilled receipt encode with no null
     * checks.
     */
    private BigInteger gasUsed = BigInteger.ZERO;

    private byte[] output = new byte[0];

    private List<LogEntry> logs = new ArrayList<LogEntry>();

    public TransactionReceipt() {
    }

    /**
     * Keeps the caller's array and list by reference, so later changes the caller makes to them
     * show up in this receipt.
     */
    public TransactionReceipt(long result, BigInteger gasUsed, byte[] output, List<LogEntry> logs) {
        this.result = result;
        this.gasUsed = gasUsed;
        this.output = output;
        this.logs = logs;
    }

    public long getResult() {
        return result;
    }

    public void setResult(long result) {
        this.result = result;
    }

    public BigInteger getGasUsed() {
        return gasUsed;
    }

    public void setGasUsed(BigInteger gasUsed) {
        this.gasUsed = gasUsed;
    }

    public byte[] getOutput() {
        return output;
    }

    public void setOutput(byte[] output) {
        this.output = output;
    }

    public List<LogEntry> getLogs() {
        return logs;
    }

    public void setLogs(List<LogEntry> logs) {
        this.logs = logs;
    }

    @Override
    public byte[] toRlp() {
        List<byte[]> logItems = new ArrayList<byte[]>();
        for (LogEntry log : logs) {
            logItems.add(log.toRlp());
        }
        // The encoded logs are wrapped in one nested list as the fourth element, which is why
        // fromRlp can cast position 3 to a list.
        return Rlp.encodeList(Rlp.encodeLong(result), Rlp.encodeBigInteger(gasUsed),
            Rlp.encodeElement(output), Rlp.encodeList(logItems));
    }

    @Override
    public void fromRlp(RlpList rlpList) {
        this.result = ByteUtils.byteArrayToLong(rlpList.get(0).getRlpData());
        this.gasUsed = ByteUtils.byteArrayToBigInteger(rlpList.get(1).getRlpData());
        this.output = rlpList.get(2).getRlpData();
        this.logs = new ArrayList<LogEntry>();
        // Every element of position 3 must itself be a list, because each one is cast to RlpList
        // to build a LogEntry.
        for (RlpElement element : (RlpList) rlpList.get(3)) {
            LogEntry log = new LogEntry();
            log.fromRlp((RlpList) element);
            this.logs.add(log);
        }
    }

    @Override
    public void toJson(JSONObject jsonObject) {
        jsonObject.put("result", result);
        jsonObject.put("gas_used", gasUsed);
        // The output is written as hex text and turned back into bytes by hexStringToBytes in
        // fromJson.
        jsonObject.put("output", ByteUtils.toHexString(output));
        JSONArray logArray = new JSONArray();
        for (LogEntry log : logs) {
            JSONObject item = new JSONObject();
            log.toJson(item);
            logArray.add(item);
        }
        jsonObject.put("logs", logArray);
    }

    @Override
    public void fromJson(JSONObject jsonObject) {
        // getLongValue reads a missing result as 0, the SUCCESS code.
        this.result = jsonObject.getLongValue("result");
        this.gasUsed = jsonObject.getBigInteger("gas_used");
        this.output = ByteUtils.hexStringToBytes(jsonObject.getString("output"));
        // A new list replaces any earlier logs, so decoding into a reused receipt never mixes old
        // and new entries.
        this.logs = new ArrayList<LogEntry>();
        JSONArray logArray = jsonObject.getJSONArray("logs");
        for (int i = 0; i < logArray.size(); i++) {
            LogEntry log = new LogEntry();
            log.fromJson(logArray.getJSONObject(i));
            this.logs.add(log);
        }
    }
}
