/*
 * Parses WASM contract output text by wrapping it in a WASMOutput and reading one value per return
 * type through WasmParaUtils.getWasmReturnValues.
 */
package com.evrifen.mychain.baas.tool.utils.impl;

import com.alipay.mychain.sdk.vm.WASMOutput;
import com.evrifen.mychain.baas.tool.utils.OutputParser;
import com.evrifen.mychain.baas.tool.utils.WasmParaUtils;

import java.util.List;

/**
 * Parses WASM contract output; type names as in
 * {@link com.evrifen.mychain.baas.tool.utils.WasmParaType}.
 */
public class WasmContractOutputParserImpl implements OutputParser {

    @Override
    public List<Object> parse(String output, List<String> outputAbiList) {
        // getWasmReturnValues takes an array, so the type list is copied into one of the same
        // size, keeping its order.
        return WasmParaUtils.getWasmReturnValues(new WASMOutput(output),
                outputAbiList.toArray(new String[outputAbiList.size()]));
    }
}
