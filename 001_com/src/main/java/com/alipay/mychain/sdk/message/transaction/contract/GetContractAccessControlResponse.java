package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.domain.contract.ContractAccessControl;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.TransactionReceiptResponse;
import com.alipay.mychain.sdk.utils.ByteUtils;

/**
 * Receipt response returned for a get-contract-access-control transaction request. The receipt
 * output holds the contract's acl bits as a big-endian number.
 */
public class GetContractAccessControlResponse extends TransactionReceiptResponse {

    public GetContractAccessControlResponse() {
        super(MessageType.MSG_TYPE_TX_RESP_GET_CONTRACT_ACL);
    }

    /**
     * The access control read from the receipt output; no output reads as no rights.
     *
     * @return the access control, without a contract id
     */
    public ContractAccessControl getContractAccessControl() {
        byte[] output = getTransactionReceipt() == null ? null : getTransactionReceipt().getOutput();
        long acl = output == null ? 0 : ByteUtils.byteArrayToLong(output);
        return new ContractAccessControl((byte) acl);
    }
}
