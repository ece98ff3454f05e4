/*
 * Routes confidential transaction requests to either a local or a network-wide send in the
 * inherited BaseService, in blocking and callback forms. The request's own isLocal flag picks the
 * path, and the local path is given the confidential-transaction response message type so it can
 * produce the matching response.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialRequest;
import com.alipay.mychain.sdk.message.transaction.confidential.ConfidentialResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

public class ConfidentialService extends BaseService {

	
	public ConfidentialService( INetwork client, TimerTaskManager timerTaskManager, ClientEnv env) {
		super(client, timerTaskManager, env);
	}
	
	/**
	 * The cast requires the inherited send to return a ConfidentialResponse; a different response
	 * class would raise ClassCastException here, while null passes through.
	 */
	public ConfidentialResponse confidentialRequest(ConfidentialRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (ConfidentialResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX, request);
		} else {
			// 全网调用
			return (ConfidentialResponse) sendSyncTransaction(request);
		}
	}
	
	public int asyncConfidentialRequest(ConfidentialRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONFIDENTIAL_TX, request, callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
}
