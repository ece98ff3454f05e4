/*
 * Gathers a caller, a contract, call parameters, a value and a VM type, and checks them in
 * isValid. complete writes a call-contract transaction from the caller to the contract onto the
 * base transaction and then runs the base completion. The VM type code and the parameter bytes are
 * packed together as the transaction data.
 */
package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.common.Parameters;
import com.alipay.mychain.sdk.common.VMTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.rlp.Rlp;
import com.alipay.mychain.sdk.type.BaseFixedSizeUnsignedInteger;

import java.math.BigInteger;

/**
 * Request that calls a contract method. The transaction goes from the caller to the contract,
 * carries value as its amount, and its data is the RLP list [vm type code, parameter data].
 */
public class CallContractRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity contractId;
    private Parameters parameters;
    /**
     * Value defaults to zero and the VM type to EVM. The full constructor overwrites both, so a
     * null passed there makes isValid fail.
     */
    private BigInteger value = BigInteger.ZERO;
    private VMTypeEnum vmType = VMTypeEnum.EVM;

    public CallContractRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_CONTRACT_CALL);
    }

    public CallContractRequest(Identity from, Identity contractId, Parameters parameters, BigInteger value,
                               VMTypeEnum vmType) {
        super(MessageType.MSG_TYPE_TX_REQ_CONTRACT_CALL);
        this.from = from;
        this.contractId = contractId;
        this.parameters = parameters;
        this.value = value;
        this.vmType = vmType;
    }

    @Override
    public boolean isValid() {
        // Value may be zero but not negative. Parameters must be present because complete reads
        // them without a null check.
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && contractId != null && !contractId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && parameters != null && value != null && value.signum() >= 0 && vmType != null;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_CALL_CONTRACT);
        tx.setFrom(this.from);
        tx.setTo(this.contractId);
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(value));
        // The data is a two-item RLP list: the VM code as an int, then the parameter bytes as one
        // element.
        tx.setData(Rlp.encodeList(Rlp.encodeInt(vmType.getCode()), Rlp.encodeElement(parameters.getData())));
        super.complete();
    }
}
