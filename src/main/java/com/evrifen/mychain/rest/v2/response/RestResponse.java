package com.evrifen.mychain.rest.v2.response;

import lombok.Data;

/**
 * Answer of the gateway's v2 API: success flag, code ("200" on success, "202" when the token has
 * expired), message and the payload.
 *
 * @param <T> payload type
 */
@Data
public class RestResponse<T> {

    private boolean success;

    /**
     * The code is text, so compare it with equals("200"), not as a number.
     */
    private String code;

    private String message;

    private T data;
}
