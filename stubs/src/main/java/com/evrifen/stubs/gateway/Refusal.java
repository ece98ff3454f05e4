/*
 * STAND-IN: part of the REST gateway stand-in. The BaaS REST gateway can't be had here, so
 * RestGatewayStub stands in for it; this class carries a refused request's answer code.
 */
package com.evrifen.stubs.gateway;

/**
 * A request the gateway stand-in refuses: the answer code ("202" expired token, "4xx" a request the
 * gateway won't serve, "5xx" a failure worth retrying, or the decimal ErrorCode the chain answered)
 * and the reason, which goes into the answer's data or message.
 */
public class Refusal extends Exception {

    private static final long serialVersionUID = 1L;

    private final String code;

    public Refusal(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
