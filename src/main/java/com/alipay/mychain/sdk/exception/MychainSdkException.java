package com.alipay.mychain.sdk.exception;

import com.alipay.mychain.sdk.errorcode.ErrorCode;

/**
 * The SDK's unchecked exception. It carries the error code; its message is the given message,
 * or the code's description when none is given.
 */
public class MychainSdkException extends RuntimeException {

    private static final long serialVersionUID = 2396423981561295872L;

    private final ErrorCode errorCode;

    public MychainSdkException(ErrorCode errorCode) {
        this(errorCode, null, null);
    }

    public MychainSdkException(ErrorCode errorCode, String message) {
        this(errorCode, message, null);
    }

    public MychainSdkException(ErrorCode errorCode, String message, Throwable cause) {
        // With a null message the code's description is read, so errorCode must then be non-null.
        // When a message is given, errorCode is stored as is.
        super(message != null ? message : errorCode.getErrorDesc(), cause);
        this.errorCode = errorCode;
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public ErrorCode getErrorCode() {
        return errorCode;
    }

    /**
     * Throws a MychainSdkException with SDK_INVALID_PARAMETER and the given message.
     *
     * @param message what is wrong with the parameter
     */
    public static void throwInvalidParameters(String message) {
        // Declared void although it always throws. The compiler cannot see that, so a caller that
        // needs a value must still return or throw after calling it.
        throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, message);
    }
}
