/*
 * Converts between user input and EVM contract call data. A method signature's type list drives
 * which add method on EVMParameter takes each JSON value, and the types go in signature order. An
 * ABI type list drives which getter reads each return value from EVMOutput, also in order. The
 * class also builds a signature string from a method name and a JSON list of types.
 */
package com.evrifen.mychain.baas.tool.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.crypto.hash.Hash;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.vm.EVMOutput;
import com.alipay.mychain.sdk.vm.EVMParameter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 合约参数处理工具类
 */
public class ContractParameterUtils {

    /**
     * 根据合约、调用方法中配置的参数顺序及合约在途方法参数值对evm合约参数TEMPLATE中的字段进行赋值
     * 参数：合约在途信息、 调用方法、 用户输入值
     */
    public static void addParameter4Contract(EVMParameter contractParameters, String methodSignature, String inputParamListStr) {

        // This keeps everything after the first '(' and removes every ')'. For example,
        // "set(uint,string)" gives "uint,string". Spaces are not trimmed, so "uint, string" passes
        // " string" on as a type.
        String argStr = methodSignature.substring(
            methodSignature.indexOf('(') + 1).replace(")", "");

        // A signature with no types, such as "init()", adds no parameters.
        if (StringUtils.isBlank(argStr)) {
            return;
        }

        String[] args = argStr.split(",");

        JSONArray inputParamList = JSONArray.parseArray(inputParamListStr);

        // Each type args[i] takes the JSON value at the same index i, so the input array must
        // follow the signature's order.
        for (int i = 0; i < args.length; i++) {

            String arg = args[i];

            // Types that map to a SolidityVarType case not handled below, such as INT64, reach the
            // default branch and throw.
            switch (SolidityVarType.fromCode(arg)) {
                case INT: {
                    contractParameters.addInt(inputParamList.getBigInteger(i));
                    break;
                }
                case INT_ARRAY: {
                    contractParameters.addIntArray(inputParamList.getJSONArray(i).toJavaList(BigInteger.class));
                    break;
                }
                case UINT: {
                    contractParameters.addUint(inputParamList.getBigInteger(i));
                    break;
                }
                case UINT_ARRAY: {
                    contractParameters.addUintArray(inputParamList.getJSONArray(i).toJavaList(BigInteger.class));
                    break;
                }
                case BOOL: {
                    contractParameters.addBool(inputParamList.getBoolean(i));
                    break;
                }
                case BOOL_ARRAY: {
                    contractParameters.addBooleanArray(inputParamList.getJSONArray(i).toJavaList(Boolean.class));
                    break;
                }
                case IDENTITY: {
                    // The JSON element is bound to Identity and passed on as a Hash.
                    contractParameters.addIdentity((Hash) inputParamList.getObject(i, Identity.class));
                    break;
                }
                case IDENTITY_ARRAY: {
                    // An identity array is sent as a bytes32 array of raw byte arrays.
                    contractParameters.addBytes32Array(inputParamList.getJSONArray(i).toJavaList(byte[].class));
                    break;
                }
                case STRING: {
                    contractParameters.addString(inputParamList.getString(i));
                    break;
                }
                case BYTES:{
                    contractParameters.addBytes(inputParamList.getObject(i, byte[].class));
                    break;
                }
                default:
                    throw new RuntimeException("Unsupported function parameter type: " + arg);
            }
        }
    }


    /**
     * 通过合约内调用结果和解析类型获取交易执行返回值
     * @param contractReturnValues
     * @return
     */
    public static List<Object> getEVMOutput(EVMOutput contractReturnValues, List<String> abi) {
        //返回值最终是list，允许多参数的对象解析为list。
        List<Object> outRes = new ArrayList<>();
        // Each getter reads the next value from EVMOutput, so the ABI list must follow the order
        // of the return values.
        for (int i = 0; i < abi.size(); i++) {
            switch (SolidityVarType.fromCode(abi.get(i))) {
                case INT: {
                    outRes.add(contractReturnValues.getInt());
                    break;
                }
                case INT_ARRAY: {
                    outRes.add(contractReturnValues.getIntDynamicArray());
                    break;
                }
                case UINT: {
                    outRes.add(contractReturnValues.getUint());
                    break;
                }
                case UINT_ARRAY: {
                    // Unlike the other array types, a uint array is returned as a JSON string.
                    outRes.add(JSON.toJSONString(contractReturnValues.getUintDynamicArray()));
                    break;
                }
                case BOOL: {
                    outRes.add(contractReturnValues.getBoolean());
                    break;
                }
                case BOOL_ARRAY: {
                    outRes.add(contractReturnValues.getBooleanDynamicArray());
                    break;
                }
                case IDENTITY: {
                    // An identity is returned as its hex string.
                    outRes.add(contractReturnValues.getIdentity().hexStrValue());
                    break;
                }
                case STRING: {
                    outRes.add(contractReturnValues.getString());
                    break;
                }
                case BYTES:{
                    outRes.add(contractReturnValues.getBytes());
                    break;
                }
                // IDENTITY_ARRAY has no case here, so as a return type it throws.
                default: {
                    throw new RuntimeException("Unsupported function return type: " + abi.get(i));
                }
            }
        }
        return outRes;
    }

    /**
     * 通过用户输入方法、参数类型列表，生成标准格式的EVM方法签名
     *
     * @param inputParamTypeListJson
     * @return
     */
    public static String genarateMethodSignature(String method, String inputParamTypeListJson) {
        // A null or empty type list gives "method()".
        if (StringUtils.isEmpty(inputParamTypeListJson)) {
            return method + "()";
        }
        // For example, method "transfer" with ["identity","uint"] builds "transfer(identity,uint,"
        // here, and the trailing comma is then removed.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(method).append("(");
        JSONArray jsonArray = JSON.parseArray(inputParamTypeListJson);
        for (int i = 0; i < jsonArray.size(); i++) {
            stringBuffer.append(jsonArray.getString(i)).append(",");
        }
        // Removes the trailing comma after the last type; a JSON "[]" has none.
        if (!jsonArray.isEmpty()) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

}
