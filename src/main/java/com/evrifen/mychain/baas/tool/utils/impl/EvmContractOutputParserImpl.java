/*
 * Parses EVM contract output text by wrapping it in an EVMOutput and handing it, with the output
 * type names, to ContractParameterUtils.getEVMOutput.
 */
package com.evrifen.mychain.baas.tool.utils.impl;

import com.alipay.mychain.sdk.vm.EVMOutput;
import com.evrifen.mychain.baas.tool.utils.ContractParameterUtils;
import com.evrifen.mychain.baas.tool.utils.OutputParser;

import java.util.List;

/**
 * Parses EVM contract output; type names as in
 * {@link com.evrifen.mychain.baas.tool.utils.SolidityVarType}.
 */
public class EvmContractOutputParserImpl implements OutputParser {

    @Override
    public List<Object> parse(String output, List<String> outputAbiList) {
        return ContractParameterUtils.getEVMOutput(new EVMOutput(output), outputAbiList);
    }
}
