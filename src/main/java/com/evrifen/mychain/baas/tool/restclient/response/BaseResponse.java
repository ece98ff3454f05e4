package com.evrifen.mychain.baas.tool.restclient.response;

import lombok.Data;

/**
 * Answer of the data service (MQ): success flag, error and payload. The error is present even on
 * success (code 0 when the service sends none), because callers read its code every time.
 *
 * @param <T> payload type
 */
@Data
public class BaseResponse<T> {

    private boolean success;

    /**
     * Initialised here so callers can read getError().getCode() without a null check when the
     * answer carries no error; the code then stays 0.
     */
    private ResponseError error = new ResponseError();

    private T data;

    /**
     * Error part of a data service answer: 202 means the token has expired, codes ending in 500 a
     * server error worth retrying.
     */
    @Data
    public static class ResponseError {

        private int code;

        private String message;
    }
}
