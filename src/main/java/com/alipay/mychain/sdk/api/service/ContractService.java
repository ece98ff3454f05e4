/*
 * Exposes the contract lifecycle operations (deploy, update, call, freeze, unfreeze) over the
 * inherited BaseService send methods. Each operation comes as a blocking method that returns a
 * typed response, and as an async method that takes a callback and returns the int the base method
 * gives back. Each one branches on the request's isLocal flag. Local requests go through the
 * local-send methods together with the response message type for that operation. All others go
 * through the network-wide send, which receives only the request.
 */
package com.alipay.mychain.sdk.api.service;

import com.alipay.mychain.sdk.api.callback.IAsyncCallback;
import com.alipay.mychain.sdk.api.env.ClientEnv;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.CallContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.DeployContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.FreezeContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.FreezeContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.UnFreezeContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UnFreezeContractResponse;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractRequest;
import com.alipay.mychain.sdk.message.transaction.contract.UpdateContractResponse;
import com.alipay.mychain.sdk.network.INetwork;
import com.alipay.mychain.sdk.task.TimerTaskManager;

/**
 * Holds no state of its own; the network client, timer task manager and environment passed to the
 * constructor are handed straight to BaseService.
 */
public class ContractService extends BaseService {
	
	public ContractService( INetwork client, TimerTaskManager timerTaskManager, ClientEnv env) {
		super(client, timerTaskManager, env);
	}
	
	/**
	 * The casts in the blocking methods assume the base send returns the response class matching
	 * the request; a mismatch throws ClassCastException, and a null result is returned as null.
	 */
	public DeployContractResponse deployContract(DeployContractRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (DeployContractResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONTRACT_DEPLOY, request);
		} else {
			// 全网调用
			return (DeployContractResponse) sendSyncTransaction(request);
		}
	}
	
	/**
	 * Only the local branch passes a message type; the network branch hands over just the request
	 * and callback, and the int from either base call is returned unchanged.
	 */
	public int asyncDeployContract(DeployContractRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONTRACT_DEPLOY, request, callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
	
	public UpdateContractResponse updateContract(UpdateContractRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (UpdateContractResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONTRACT_UPDATE, request);
		} else {
			// 全网调用
			return (UpdateContractResponse) sendSyncTransaction(request);
		}
	}
	
	public int asyncUpdateContract(UpdateContractRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONTRACT_UPDATE, request, callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
	
	public CallContractResponse callContract(CallContractRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (CallContractResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL, request);
		} else {
			// 全网调用
			return (CallContractResponse) sendSyncTransaction(request);
		}
	}
	
	public int asyncCallContract(CallContractRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_CONTRACT_CALL, request,callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
	
	/**
	 * Freeze and unfreeze pair their requests with distinct message types,
	 * MSG_TYPE_TX_RESP_FREEZE_CONTRACT and MSG_TYPE_TX_RESP_UNFREEZE_CONTRACT; swapping them in
	 * the local branch would pair the local send with the other operation's response type.
	 */
	public FreezeContractResponse freezeContract(FreezeContractRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (FreezeContractResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_FREEZE_CONTRACT, request);
		} else {
			// 全网调用
			return (FreezeContractResponse) sendSyncTransaction(request);
		}
		
	}
	
	public int asyncFreezeContract(FreezeContractRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_FREEZE_CONTRACT, request, callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
	
	public UnFreezeContractResponse unFreezeContract(UnFreezeContractRequest request) {
		if (request.isLocal()) {
			// 本地调用
			return (UnFreezeContractResponse) sendLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_CONTRACT, request);
		} else {
			// 全网调用
			return (UnFreezeContractResponse) sendSyncTransaction(request);
		}
	}
	
	public int asyncUnFreezeContract(UnFreezeContractRequest request, IAsyncCallback callback) {
		if (request.isLocal()) {
            return sendAsyncLocalTransaction(MessageType.MSG_TYPE_TX_RESP_UNFREEZE_CONTRACT, request, callback);
        }
        else {
            return sendAsyncTransaction(request, callback);
        }
	}
}
