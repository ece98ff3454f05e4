/*
 * A response type whose payload is a list of MQMessage entries.
 */
package com.evrifen.mychain.baas.tool.restclient.response;

import com.evrifen.mychain.baas.tool.restclient.model.MQMessage;

import java.util.List;

public class ConsumeMQMessageResponse extends BaseResponse<List<MQMessage>> {
}
