/*
 * Serializable Lombok bean of string and boolean settings, filled through the generated builder,
 * the all-arguments constructor or setters. No field has a default or a check, so unset strings
 * stay null and unset booleans stay false; pullBlock and merkleTreeSuit carry @Deprecated.
 */
package com.evrifen.mychain.baas.tool.restclient.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class BlockChainClientCfg implements Serializable
{
	private boolean alipay4Ca;

	private String clientAlias;

	private String primary;

	private String backups;

	private String trustStorePassword;

	@Deprecated
	private boolean  pullBlock;

	private String version;

	private String cipherSuit;

	private String tlsAlgo;

	@Deprecated
	private String merkleTreeSuit;

	private boolean teeEnabled;

	private String groupId;

	private String mainBizid;

	private boolean smTLSSupport;
}
