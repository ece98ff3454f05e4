package com.evrifen.mychain.baas.tool.utils.impl;

import com.alipay.mychain.sdk.vm.EVMOutput;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.OutputParser;

import java.util.List;

/**
 * 解析EVM合约的返回值，类型名见 {@link com.evrifen.mychain.baas.tool.utils.SolidityVarType}
 */
public class EvmContractOutputParserImpl implements OutputParser {

    @Override
    public List<Object> parse(String output, List<String> outputAbiList) {
        return ContractParameterUtils.getEVMOutput(new EVMOutput(output), outputAbiList);
    }
}
