package com.evrifen.mychain.baas.tool.restclient.exception;

/**
 * Thrown when the BaaS gateway answers a call with a failure. It carries the gateway's code and
 * message.
 */
public class BaaSGateWayException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Error code the gateway returned.
     */
    private final String code;

    /**
     * Error message the gateway returned.
     */
    private final String errorMessage;

    public BaaSGateWayException(String code, String message) {
        super("gateway errorCode:[" + code + "], errMsg:[" + message + "]");
        this.code = code;
        this.errorMessage = message;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
