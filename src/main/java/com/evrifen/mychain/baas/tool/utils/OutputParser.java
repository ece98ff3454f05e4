/*
 * Contract for turning contract output text into values, one for each ABI type.
 */
package com.evrifen.mychain.baas.tool.utils;

import java.util.List;

public interface OutputParser {

    /**
     * 解析返回值
     */
    public List<Object> parse(String output,List<String> outputAbiList);
}
