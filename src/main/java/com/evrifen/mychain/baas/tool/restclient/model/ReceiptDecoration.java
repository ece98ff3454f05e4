package com.evrifen.mychain.baas.tool.restclient.model;

/**
 * The gateway's receipt as RestClient reads it: {@link com.evrifen.mychain.rest.model.ReceiptDecoration}
 * under the client's model package.
 */
public class ReceiptDecoration extends com.evrifen.mychain.rest.model.ReceiptDecoration {

    /**
     * Adds no fields; the UID only fixes this subclass's serialized form.
     */
    private static final long serialVersionUID = 1L;
}
