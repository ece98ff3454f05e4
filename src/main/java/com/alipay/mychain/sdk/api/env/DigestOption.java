package com.alipay.mychain.sdk.api.env;

/**
 * Digest settings. ClientEnv creates one with no arguments; transactions pick their hash type
 * themselves (HashFactory), so nothing reads it.
 */
public class DigestOption {
}
