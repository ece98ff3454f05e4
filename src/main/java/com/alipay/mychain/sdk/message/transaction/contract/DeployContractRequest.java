/*
 * Gathers a deployer, a new contract identity, code, a VM type, optional constructor parameters
 * and a value, and checks them in isValid. complete writes a deploy-contract transaction from the
 * deployer to the new contract identity onto the base transaction and then runs the base
 * completion. The code and the parameters travel together inside the transaction data.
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

import org.apache.commons.lang3.ArrayUtils;

/**
 * Request that deploys a contract under the given identity. The transaction goes from the deployer
 * to the new contract, carries value as its amount, and its data is the RLP list [vm type code,
 * code, constructor parameter data] (no parameters give empty parameter data).
 */
public class DeployContractRequest extends AbstractTransactionRequest {
    private Identity from;
    private Identity contractId;
    private byte[] code;
    private VMTypeEnum vmType = VMTypeEnum.EVM;
    /**
     * Optional: isValid does not require it, and complete treats null as having no parameter data.
     */
    private Parameters parameters;
    private BigInteger value = BigInteger.ZERO;

    public DeployContractRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_CONTRACT_DEPLOY);
    }

    public DeployContractRequest(Identity from, Identity contractId, byte[] code, VMTypeEnum vmType,
                                 Parameters parameters, BigInteger value) {
        super(MessageType.MSG_TYPE_TX_REQ_CONTRACT_DEPLOY);
        this.from = from;
        this.contractId = contractId;
        this.code = code;
        this.vmType = vmType;
        this.parameters = parameters;
        this.value = value;
    }

    @Override
    public boolean isValid() {
        // Code must be non-empty and the value non-negative. Parameters are not checked, because
        // complete handles a null value.
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && contractId != null && !contractId.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && ArrayUtils.isNotEmpty(code) && vmType != null && value != null && value.signum() >= 0;
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_DEPLOY_CONTRACT);
        tx.setFrom(this.from);
        tx.setTo(this.contractId);
        tx.setValue(BaseFixedSizeUnsignedInteger.Fixed64BitUnsignedInteger.valueOf(value));
        // A missing parameters object yields null here, and that null is still encoded as the
        // third element.
        byte[] parameterData = parameters == null ? null : parameters.getData();
        // The three items come in a fixed order: the VM code as an int, the contract code, then
        // the parameter bytes. Anything that reads the data must keep this order.
        tx.setData(Rlp.encodeList(Rlp.encodeInt(vmType.getCode()), Rlp.encodeElement(code),
                Rlp.encodeElement(parameterData)));
        super.complete();
    }
}
