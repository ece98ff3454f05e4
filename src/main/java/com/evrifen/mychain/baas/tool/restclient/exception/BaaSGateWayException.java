package com.evrifen.mychain.baas.tool.restclient.exception;

/**
 * Thrown when the BaaS gateway answers a call with a failure; the message carries the gateway's
 * code and message.
 */
public class BaaSGateWayException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * Code and message are joined as given; null shows as "null".
     */
    public BaaSGateWayException(String code, String message) {
        super("gateway errorCode:[" + code + "], errMsg:[" + message + "]");
    }
}
