/*
 * A response type whose payload is a list of MQAckResponse entries.
 */
package com.evrifen.mychain.baas.tool.restclient.response;

import com.evrifen.mychain.baas.tool.restclient.model.MQAckResponse;

import java.util.List;

public class AckMQMessageResponse extends BaseResponse<List<MQAckResponse>> {
}
