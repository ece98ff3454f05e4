/*
 * Sends envelope and group transactions through the inherited BaseService. Deposits follow the
 * same local-or-network branching on isLocal as the other services, in blocking and callback
 * forms. Group creation and joining instead send a plain synchronous request. If that request
 * succeeded and yielded a hash, they query that transaction's receipt and fold any receipt error
 * into the returned response, so callers see one error code covering both the send and the receipt
 * result.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.Response;
import com.alipay.mychain.sdk.message.query.QueryTransactionReceiptResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.CreateGroupResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.DepositEnvelopeResponse;
import com.alipay.mychain.sdk.message.transaction.envelope.JoinGroupRequest;
import com.alipay.mychain.sdk.message.transaction.envelope.JoinGroupResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

public class EnvelopeService extends BaseService {
	
	
	public EnvelopeService( INetwork client, TimerTaskManager timerTaskManager, ClientEnv env) {
		super(client, timerTaskManager, env);
	}
	
	public DepositEnvelopeResponse depositEnvelope(DepositEnvelopeRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (DepositEnvelopeResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_DEPOSIT_ENVELOPE, request);
		} else {
			// 全网调用
			return (DepositEnvelopeResponse) sendSyncTransaction(request);
		}
	}
	
	/**
     * 同步创建群组
     */
    public CreateGroupResponse createGroup(CreateGroupRequest createGroupRequest){

        // Unlike depositEnvelope, this does not branch on isLocal and always uses sendSyncRequest;
        // its outcome is completed by the receipt lookup below.
        CreateGroupResponse response = (CreateGroupResponse) sendSyncRequest(createGroupRequest);

        // A failed send has no receipt to query, so the send result is returned as is, and
        // that may be null.
        if(response==null||!response.isSuccess()||response.getTxHash()==null){
           return response;
        }

        Response resp = queryReceiptSync(response.getTxHash(), BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue());
        if(resp==null){
            // A missing receipt response is reported as TX_IS_NULL and ends the method before the
            // cast below could run on null.
            response.setErrorCode(ErrorCode.TX_IS_NULL);
            return response;
        }
        // A failed query overwrites the error code, but processing goes on, so a non-success
        // receipt result below replaces it again.
        if(resp.getErrorCode()!=ErrorCode.SUCCESS){
            response.setErrorCode(resp.getErrorCode());
        }

        QueryTransactionReceiptResponse receiptResp=(QueryTransactionReceiptResponse)resp;
        // The receipt result is a numeric code compared with the code of SUCCESS; for example, a
        // result of 7 is narrowed to int and mapped through ErrorCode.valueOf(7), and that becomes
        // the response's error code.
        if(receiptResp.getTransactionReceipt().getResult()!=ErrorCode.SUCCESS.getErrorCode()){
            response.setErrorCode(ErrorCode.valueOf((int)receiptResp.getTransactionReceipt().getResult()));
        }
        return response;
    }

    /**
     * 同步加入群组
     */
    public JoinGroupResponse joinGroup(JoinGroupRequest joinGroupRequest){

        JoinGroupResponse response = (JoinGroupResponse) sendSyncRequest(joinGroupRequest);

        // Same flow as createGroup, except the hash comes from getHash instead of getTxHash.
        if(response==null||!response.isSuccess()||response.getHash()==null){
            return response;
        }

        Response resp = queryReceiptSync(response.getHash(), BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue());
        if(resp==null){
            response.setErrorCode(ErrorCode.TX_IS_NULL);
            return response;
        }
        if(resp.getErrorCode()!=ErrorCode.SUCCESS){
            response.setErrorCode(resp.getErrorCode());
        }

        QueryTransactionReceiptResponse receiptResp=(QueryTransactionReceiptResponse)resp;
        if(receiptResp.getTransactionReceipt().getResult()!=ErrorCode.SUCCESS.getErrorCode()){
            response.setErrorCode(ErrorCode.valueOf((int)receiptResp.getTransactionReceipt().getResult()));
        }

        return response;
    }
	
	public int asyncDepositRequest(DepositEnvelopeRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_DEPOSIT_ENVELOPE, request, callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
}
