package com.evrifen.mychain.baas.tool.restclient.response;

/**
 * Header type of {@link Block}. No caller reads a header's fields, so it holds none.
 */
public class BlockHeader {
}
