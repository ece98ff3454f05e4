/*
 * Lombok bean pairing a propValue string with its source and an int version, which is 0 when left
 * unset.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BlockchainConfig {
    private String    propValue;
    private String    source;
    private int       version;


}
