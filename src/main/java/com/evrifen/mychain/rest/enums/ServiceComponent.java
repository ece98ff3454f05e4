/*
 * Lists five component names: BaaS, KMS, MyChain, SDK and BaaSData.
 */
package com.evrifen.mychain.rest.enums;

public enum ServiceComponent {
    BaaS, KMS, MyChain, SDK, BaaSData
}
