/*
 * Turns a raw contract call output into a list of values. The output is Base64-decoded to hex text
 * when possible, and the ABI is read as a JSON array of type names. The work then goes to the
 * OutputParser registered for the VM type. A static map, filled once when the class loads, holds
 * one parser for EVM and one for WASM; all callers share these two instances.
 */
package com.evrifen.mychain.baas.tool.utils;

import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.evrifen.mychain.baas.tool.utils.impl.EvmContractOutputParserImpl;
import com.evrifen.mychain.baas.tool.utils.impl.WasmContractOutputParserImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * 通用合约返回值解析工具类
 * <p>
 * 支持类型：VMTypeEnum 详见：{@link com.alipay.mychain.sdk.common.VMTypeEnum}
 */
@Slf4j
public class ContractOutputParserUtils {

    /**
     * 通用合约返回解析内容
     *
     * @param vmTypeEnum 合约类型
     * @param output     merkle交易执行结果返回output
     * @param abi        未解析的用例abi描述
     * @return abi解析后的结果
     */
    public List<Object> parse(VMTypeEnum vmTypeEnum, String output, String abi) {

        // A null VM type is treated as EVM.
        if (vmTypeEnum == null) {
            vmTypeEnum = VMTypeEnum.EVM;
        }
        // sdk结果是base64之后的结果，处理将结果变成可读的内容
        String content = output;
        try {
            // For example, Base64 "AQI=" decodes to bytes 0x01 0x02 and becomes the hex text
            // "0102". If decoding throws, content keeps the raw output.
            content = new String(Hex.encode(Base64.decode(output)));
        } catch (Exception e) {
            log.warn("output decode失败，请检查output是否为base64编码，将尝试直接使用输入内容进行解析");
        }
        // 通用解析出各ABI
        List<String> outTypes = JSONArray.parseArray(abi, String.class);

        OutputParser outputParserService = getOutputParser(vmTypeEnum);
        // Only EVM and WASM are registered, so any other type ends here with an exception.
        if (null == outputParserService) {
            throw new RuntimeException("not support vmTypeEnum:" + vmTypeEnum);
        }
        List<Object> result = outputParserService.parse(content, outTypes);
        return result;

    }

    private static final Map<VMTypeEnum, OutputParser> outputParserServiceMap = new HashMap<>();

    static {
        outputParserServiceMap.put(VMTypeEnum.EVM, new EvmContractOutputParserImpl());

        // 添加WASM合约
        outputParserServiceMap.put(VMTypeEnum.WASM, new WasmContractOutputParserImpl());
    }

    /**
     * 获取OutputParser
     */
    public static OutputParser getOutputParser(VMTypeEnum vmTypeEnum) {
        // Returns null for a VM type that has no registered parser.
        return outputParserServiceMap.get(vmTypeEnum);
    }
}
