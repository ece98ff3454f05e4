/*
 * Builds RLP-encoded call data for native (precompiled) contracts. rlpEncodeTemplate encodes one
 * struct, or a list of structs, against a comma-separated type template. addParameter4Contract
 * reads the method name and the types from a signature. It encodes the name first and then each
 * JSON argument in signature order, and stores the whole RLP list as the call data. Identity
 * arguments are hashed from names with a hash type that defaults to SHA256.
 */
package com.evrifen.mychain.baas.tool.utils;

import com.alibaba.fastjson.JSONArray;
import com.alipay.mychain.sdk.api.utils.Utils;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.vm.NativeCallParameters;

import java.util.ArrayList;
import java.util.List;

/**
 * 预编译智能合约参数处理工具类
 * 参数使用Rlp编码
 *
 */
public class NativeContractParameterUtils {


    /**
     * 传统的模板定义的合约 使用rlp自定义编码规则进行参数编码 --目前类型：int、int64、String
     */
    public static byte[] rlpEncodeTemplate(String template, String inputParam) {
        // The template is split on commas with no trimming, for example "int,string" gives
        // ["int","string"].
        String[] templateArg = template.split(",");
        JSONArray inputParamList = JSONArray.parseArray(inputParam);

        // Only the first element decides the shape. For example, [[1,"a"],[2,"b"]] with template
        // "int,string" becomes a list of two struct lists, while [1,"a"] becomes one struct list.
        if (inputParamList.get(0) instanceof JSONArray) {
            // 输入为多个struct， 输出为struct数组rlp
            List<byte[]> data = new ArrayList<>();
            for (int i = 0; i < inputParamList.size(); i++) {
                data.add(rlpEncodeSingleTemplate(templateArg, (JSONArray) inputParamList.get(i)));
            }
            return Rlp.encodeList(data);
        } else {
            // 输入为一个struct，输出为为单一struct rlp
            return rlpEncodeSingleTemplate(templateArg, inputParamList);
        }
    }

    public static byte[] rlpEncodeSingleTemplate(String[] templateArg, JSONArray jsonArray) {
        List<byte[]> data = new ArrayList<>();
        // Template type i is paired with JSON element i. Only INT, INT64 and STRING are accepted
        // here; any other type throws.
        for (int i = 0; i < templateArg.length; i++) {
            switch (SolidityVarType.fromCode(templateArg[i])) {
                case INT: {
                    data.add(Rlp.encodeInt(jsonArray.getIntValue(i)));
                    break;
                }
                case INT64: {
                    data.add(Rlp.encodeLong(jsonArray.getLongValue(i)));
                    break;
                }
                case STRING: {
                    data.add(Rlp.encodeString(jsonArray.getString(i)));
                    break;
                }
                default:
                    throw new RuntimeException("unsupported template param type");
            }
        }
        return Rlp.encodeList(data);
    }

    /**
     * 预编译合约 使用rlp方式 写入 合约执行参数
     *
     * @param nativeCallParameters
     * @param methodSignature      方法签名
     * @param nativeContractData   原始数据
     */
    public static void addParameter4Contract(NativeCallParameters nativeCallParameters,
                                             String methodSignature,
                                             String nativeContractData) {

        // With no hash type given, identity names are hashed with SHA256.
        addParameter4Contract(nativeCallParameters, methodSignature, nativeContractData, HashTypeEnum.SHA256);
    }

    public static void addParameter4Contract(NativeCallParameters nativeCallParameters,
                                             String methodSignature,
                                             String nativeContractData,
                                             HashTypeEnum hashTypeEnum) {

        List<byte[]> data = new ArrayList<>();

        // This takes the text between the first '(' and the first ')'. For example,
        // "transfer(identity,int64)" gives "identity,int64", and "init()" gives an empty string.
        String argStr = methodSignature.substring(
                methodSignature.indexOf('(') + 1, methodSignature.indexOf(')'));

        // The empty-string check avoids handing a single empty type name to the switch.
        String[] args = argStr.length() > 0 ? argStr.split(",") : new String[0];

        JSONArray inputParamList = JSONArray.parseArray(nativeContractData);

        // Everything before the last '(' is the method name, and it is encoded as the first
        // element, ahead of all arguments.
        String methodName = methodSignature.substring(0, methodSignature.lastIndexOf('('));
        data.add(Rlp.encodeString(methodName));
        for (int i = 0; i < args.length; i++) {

            String arg = args[i];

            switch (SolidityVarType.fromCode(arg)) {
                case INT: {
                    data.add(Rlp.encodeInt(inputParamList.getIntValue(i)));
                    break;
                }
                case INT64: {
                    data.add(Rlp.encodeLong(inputParamList.getLongValue(i)));
                    break;
                }
                case STRING: {
                    try {
                        // Here a string is encoded as a raw UTF-8 byte element, unlike the
                        // template path, which uses Rlp.encodeString.
                        data.add(Rlp.encodeElement(inputParamList.getString(i).getBytes("utf-8")));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    break;
                }
                case IDENTITY: {
                    // The JSON value is an identity name; it is hashed with hashTypeEnum, and the
                    // resulting value bytes are encoded.
                    data.add(Rlp.encodeElement(Utils.getIdentityByName(inputParamList.getString(i),
                            hashTypeEnum).getValue()));
                    break;
                }
                // An int array becomes a nested RLP list holding one encoded int per element.
                case INT_ARRAY: {
                    List<Integer> params = inputParamList.getJSONArray(i).toJavaList(Integer.class);
                    List<byte[]> nums = new ArrayList<>();
                    for (Integer p : params) {
                        nums.add(Rlp.encodeInt(p));
                    }
                    data.add(Rlp.encodeList(nums));
                    break;
                }
                case INT64_ARRAY: {
                    List<Long> longList = inputParamList.getJSONArray(i).toJavaList(Long.class);
                    List<byte[]> longBytesList = new ArrayList<>();
                    for (Long p : longList) {
                        longBytesList.add(Rlp.encodeLong(p));
                    }
                    data.add(Rlp.encodeList(longBytesList));
                    break;
                }
                case BYTES:{
                    data.add(Rlp.encodeElement(inputParamList.getObject(i,byte[].class)));
                    break;
                }
                case ENCODEDBYTES:{
                    // ENCODEDBYTES are added as they are, without encodeElement, so the caller
                    // must supply bytes that are already RLP-encoded.
                    data.add(inputParamList.getObject(i,byte[].class));
                    break;
                }
                case BYTES_LIST:{
                    JSONArray jsonArray = inputParamList.getJSONArray(i);
                    List<byte[]> bytesList = new ArrayList<>();
                    for (int idx = 0; idx < jsonArray.size();idx++){
                    	// 此处可进一步抽象，既入参是异构列表
                    	byte[] bytes = jsonArray.getObject(idx, byte[].class);
                        // Each item is wrapped as its own RLP element, and then the items are
                        // grouped into a nested list.
                        bytesList.add(Rlp.encodeElement(bytes));
                    }
                    data.add(Rlp.encodeList(bytesList));
                    break;
                }
                default:
                    throw new RuntimeException("Unsupported function parameter type: " + arg);
            }
        }
        // The call data is the RLP list [methodName, arg1, arg2, ...].
        nativeCallParameters.setData(Rlp.encodeList(data));
    }
}
