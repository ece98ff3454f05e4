package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.Data;

/**
 * Request string of a call that freezes an account: from is the acting account, to the target.
 * Nothing is signed on the client; the gateway signs.
 */
@Data
public class FreezeAccountWithSignature {

    /**
     * Plain account names only; this type has no key or signature field.
     */
    private String from;

    private String to;
}
