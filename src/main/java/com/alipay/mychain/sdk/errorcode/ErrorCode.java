package com.alipay.mychain.sdk.errorcode;

import java.util.HashMap;
import java.util.Map;

/**
 * Every error code of the SDK. The numbers are grouped by who reports them:
 * <ul>
 *     <li>0: success, 1: any other failure;</li>
 *     <li>100-199: transaction results reported by the chain (also used as receipt results);</li>
 *     <li>300-399: trusted execution environment failures;</li>
 *     <li>600-699: answers of the node's service layer (the REST gateway reports the same numbers
 *     as its code strings, apart from its own "200", "202" and "5xx");</li>
 *     <li>10000-10099: checks made by the SDK itself on its input;</li>
 *     <li>10100-10199: failures of the SDK's network layer.</li>
 * </ul>
 */
public enum ErrorCode implements IErrorCode {

    SUCCESS(0, "success"),
    OTHERS(1, "other error"),

    /**
     * 100 lies in the chain's transaction-result range, so a receipt result of 100 maps back to
     * this constant.
     */
    TX_IS_NULL(100, "transaction or its receipt is null"),

    SERVICE_TX_WAITING_VERIFY(601, "transaction is waiting to be verified"),
    SERVICE_TX_WAITING_EXECUTE(602, "transaction is waiting to be executed"),
    SERVICE_QUERY_NO_RESULT(603, "query has no result"),
    SERVICE_FORWARD_QUERY_NO_RESULT(604, "forwarded query has no result"),

    /**
     * Declaration order does not matter for lookups, which go by number through CODE_MAP.
     */
    TEE_CODE_DECRYPTION_FAILURE(301, "tee code decryption failure"),

    SDK_INVALID_PARAMETER(10001, "invalid parameter"),
    SDK_INVALID_PUBLIC_KEY(10002, "invalid public key"),
    SDK_INVALID_PRIVATE_KEY(10003, "invalid private key"),
    SDK_SIGN_TOOL_VERIFY_ERROR(10004, "signature verification failed"),

    SDK_SEND_REQUEST_TIMEOUT(10101, "request timed out before a response came"),
    SDK_NETWORK_NOT_CONNECTED(10102, "no usable connection to a node"),
    SDK_INVALID_MESSAGE(10103, "message could not be encoded or decoded");

    /**
     * Enum constants are created before this field and the static block run, so values() already
     * holds every constant when the map is filled.
     */
    private static final Map<Integer, ErrorCode> CODE_MAP = new HashMap<Integer, ErrorCode>();

    static {
        for (ErrorCode errorCode : values()) {
            // Numbers must be distinct. A repeated number makes the later constant overwrite the
            // earlier one, which valueOf could then never return.
            CODE_MAP.put(errorCode.errorCode, errorCode);
        }
    }

    private final int errorCode;
    private final String errorDesc;

    ErrorCode(int errorCode, String errorDesc) {
        this.errorCode = errorCode;
        this.errorDesc = errorDesc;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorDesc() {
        return errorDesc;
    }

    /**
     * Looks a code up by its number. Callers dereference the result (a receipt result or a send
     * result is mapped straight onto a response), so a number this SDK does not know maps to
     * OTHERS rather than null.
     *
     * @param errorCode the number
     * @return the code, OTHERS when the number is unknown
     */
    public static ErrorCode valueOf(int errorCode) {
        ErrorCode code = CODE_MAP.get(errorCode);
        // OTHERS is also the answer for the number 1 itself, so the result alone does not tell an
        // unknown number from a real 1.
        return code == null ? OTHERS : code;
    }

    /**
     * Same lookup as {@link #valueOf(int)}.
     *
     * @param errorCode the number
     * @return the code, OTHERS when the number is unknown
     */
    public static ErrorCode forNumber(int errorCode) {
        return valueOf(errorCode);
    }

    /**
     * The static valueOf(int) only overloads the implicit valueOf(String). String lookups still
     * take the constant name, such as "SUCCESS", not this toString text.
     */
    @Override
    public String toString() {
        return name() + "(" + errorCode + ", " + errorDesc + ")";
    }
}
