/*
 * Checks a CallRestBizParam before a REST call and returns a BaseResp whose data holds the first
 * failure message. The checks run in a fixed order: the connection fields, then the signer
 * identity for methods that must be signed, then the orderId rule, and finally the fields each
 * method needs. A failure in the early stages returns at once. Inside the method switch, only the
 * first missing field of a case is reported. Methods the switch does not list pass once the
 * general checks succeed.
 */
package com.evrifen.mychain.baas.tool.restclient.utils;

import com.evrifen.mychain.baas.tool.restclient.model.CallRestBizParam;
import com.evrifen.mychain.baas.tool.restclient.model.Method;
import com.evrifen.mychain.baas.tool.restclient.response.BaseResp;

import java.util.HashSet;
import java.util.Set;

/**
 * 判断传入的参数是否符合规范
 *
 */
public class CheckBizParam {
    /**
     * 必须包含签名的请求类型
     */
    private static final Set<Method> NEED_SIGN_METHOD = new HashSet<>();

    static {
        NEED_SIGN_METHOD.add(Method.DEPOSIT);
        NEED_SIGN_METHOD.add(Method.DEPLOYCONTRACTFORBIZ);
        NEED_SIGN_METHOD.add(Method.CALLWASMCONTRACT);
        NEED_SIGN_METHOD.add(Method.CALLWASMCONTRACTASYNC);
        NEED_SIGN_METHOD.add(Method.CALLCONTRACTBIZ);
        NEED_SIGN_METHOD.add(Method.CALLCONTRACTBIZASYNC);
    }

    /**
     * 校验请求参数
     *
     * @return 返回校验结果及提示信息
     */
    public static BaseResp checkParams(CallRestBizParam callRestBizParam) {

        //初始化返回结果，默认成功
        BaseResp baseResp = new BaseResp();
        boolean passChecked = true;
        String data = "";

        //连接及合约验签参数校验
        if (isNullString(callRestBizParam.getAccessId())) {
            return BaseResp.builder().success(false).data("no access id").build();
        }
        if (isNullString(callRestBizParam.getToken())) {
            return BaseResp.builder().success(false).data("no token").build();
        }
        if (isNullString(callRestBizParam.getBizid())) {
            return BaseResp.builder().success(false).data("no bizid").build();
        }
        if (callRestBizParam.getMethod() == null) {
            return BaseResp.builder().success(false).data("no method").build();
        }

        //检查必须签名的请求
        if (NEED_SIGN_METHOD.contains(callRestBizParam.getMethod())) {
            // Either field is enough, and the check fails only when both are missing.
            if (isNullString(callRestBizParam.getUid())
                    && isNullString(callRestBizParam.getMykmsKeyId())) {
                return BaseResp.builder().success(false).data("uid or mykmsKeyId must be not null").build();
            }
        }

        //方法校验
        if (!Method.APPLYKEY.equals(callRestBizParam.getMethod()) &&
                !Method.QUERYACCESSLIST.equals(callRestBizParam.getMethod()) &&
                !Method.RESETAPPLYKEY.equals(callRestBizParam.getMethod()) &&
                !Method.QUERYRECEIPT.equals(callRestBizParam.getMethod()) &&
                !Method.QUERYTRANSACTION.equals(callRestBizParam.getMethod())) {
            if (isNullString(callRestBizParam.getOrderId()) &&
                    !Method.FROZENTENANT.equals(callRestBizParam.getMethod()) &&
                    !Method.UNFROZENTENANT.equals(callRestBizParam.getMethod()) &&
                    !Method.QUERYKMSHOSTINGACCOUNT.equals(callRestBizParam.getMethod()) &&
                    !Method.SETGASHOLDACCOUNT.equals(callRestBizParam.getMethod()) &&
                    !Method.SyncTenantMaxTPS.equals(callRestBizParam.getMethod()) &&
                    !Method.QUERYKMSACCOUNT.equals(callRestBizParam.getMethod())) {
                return BaseResp.builder().success(false).data(callRestBizParam
                        .getMethod() + " method must has orderId").build();
            }
        }

        // The method cannot be null at this point, because that case already returned.
        // QUERYRECEIPT and QUERYTRANSACTION skip the orderId rule but still need a hash here.
        switch (callRestBizParam.getMethod()) {
            case DEPOSIT:
                // Within a case, the else-if chain stops at the first missing field, so only one
                // message is reported even when several fields are empty.
                if (isNullString(callRestBizParam.getAccount())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has account";
                } else if (isNullString(callRestBizParam.getContent())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has content";
                }
                break;
            case CALLCONTRACTBIZ:
            case CALLCONTRACTBIZASYNC:
            case CALLWASMCONTRACT:
            case CALLWASMCONTRACTASYNC:
                if (isNullString(callRestBizParam.getAccount())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has account";
                } else if (isNullString(callRestBizParam.getContractName())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has contract name";
                } else if (isNullString(callRestBizParam.getOutTypes())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has outTypes";
                } else if (isNullString(callRestBizParam.getMethodSignature())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has methodSignature";
                } else if (isNullString(callRestBizParam.getInputParamListStr())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has inputParamListStr";
                }
                break;
            case CALLNATIVECONTRACTFORBIZASYNC:
            case CALLNATIVECONTRACTFORBIZ:
                if (isNullString(callRestBizParam.getAccount())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has account";
                } else if (isNullString(callRestBizParam.getContractName())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has contract name";
                } else if (isNullString(callRestBizParam.getMethodSignature())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has methodSignature";
                } else if (isNullString(callRestBizParam.getNativeContractData())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has nativeContractData";
                }
                break;
            case QUERYRECEIPT:
            case QUERYTRANSACTION:
                if (isNullString(callRestBizParam.getHash())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has hash";
                }
                break;
            case DEPLOYCONTRACTFORBIZ:
            case DEPLOYWASMCONTRACT:
            case UPDATECONTRACTFORBIZ:
                if (isNullString(callRestBizParam.getAccount())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has account";
                } else if (isNullString(callRestBizParam.getContractName())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has contract name";
                } else if (isNullString(callRestBizParam.getContractCode())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has contractCode";
                }
                break;
            case CREATEACCOUNT:
                if (isNullString(callRestBizParam.getAccount())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has account";
                } else if (isNullString(callRestBizParam.getMykmsKeyId())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has mykmsKeyId";
                }
                break;
            case APPLYKEY:
            case ADDACCESSKEY:
                if (isNullString(callRestBizParam.getTenantid())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has tenantid";
                } else if (isNullString(callRestBizParam.getApplyAccessKey())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has applyAccessKey";
                }
                break;
            case RESETAPPLYKEY:
                if (isNullString(callRestBizParam.getApplyAccessKey())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has applyAccessKey";
                }
                break;
            case QUERYACCESSLIST:
            // The braces only scope this case, and the check itself is the same as in the other
            // cases.
            case QUERYKMSACCOUNT:{
                if (isNullString(callRestBizParam.getTenantid())) {
                    passChecked = false;
                    data = callRestBizParam.getMethod() +
                            " method must has tenantid";
                }
                break;
            }
           default:break;
        }

        // On success the data is the empty string, not null.
        baseResp.setSuccess(passChecked);
        baseResp.setData(data);

        return baseResp;
    }

    /**
     * 判断字符串为空
     */
    public static boolean isNullString(String str) {

        // Only null and "" count as empty, so a value made only of whitespace passes every check.
        return (str == null || "".equals(str));
    }

}
