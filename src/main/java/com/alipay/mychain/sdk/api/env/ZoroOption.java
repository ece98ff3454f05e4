package com.alipay.mychain.sdk.api.env;

/**
 * Zoro settings. ClientEnv creates one with no arguments; the socket network of this SDK has no
 * zoro mode, so nothing reads it.
 */
public class ZoroOption {
}
