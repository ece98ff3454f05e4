/*
 * Builds a contract-update transaction from a contract identity, new code and a VM type. isValid
 * rejects a missing or ZERO contract, empty code and a null VM type. complete fills the
 * Transaction's type, both endpoints and the RLP data, and only then calls the base class's
 * complete.
 */
package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.rlp.Rlp;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Request that replaces a contract's code. The contract is both sender and receiver (it is signed
 * with the contract owner's keys), and the data is the RLP list [vm type code, new code].
 */
public class UpdateContractRequest extends AbstractTransactionRequest {
    private Identity contractId;
    private byte[] code;
    /**
     * EVM is the default that the no-arg constructor leaves in place; the three-argument
     * constructor overwrites it, even with null, which isValid then rejects.
     */
    private VMTypeEnum vmType = VMTypeEnum.EVM;

    public UpdateContractRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_CONTRACT_UPDATE);
    }

    public UpdateContractRequest(Identity contractId, byte[] code, VMTypeEnum vmType) {
        super(MessageType.MSG_TYPE_TX_REQ_CONTRACT_UPDATE);
        this.contractId = contractId;
        this.code = code;
        this.vmType = vmType;
    }

    @Override
    public boolean isValid() {
        // ArrayUtils.isNotEmpty rejects both null and zero-length code.
        return super.isValid() && contractId != null
                && !contractId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && ArrayUtils.isNotEmpty(code) && vmType != null;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_UPDATE_CONTRACT);
        // The contract is both sender and receiver; no separate owner identity is stored in this
        // request.
        tx.setFrom(this.contractId);
        tx.setTo(this.contractId);
        // The data is an RLP list holding the VM type's integer code followed by the code bytes as
        // one element.
        tx.setData(Rlp.encodeList(Rlp.encodeInt(vmType.getCode()), Rlp.encodeElement(code)));
        super.complete();
    }
}
