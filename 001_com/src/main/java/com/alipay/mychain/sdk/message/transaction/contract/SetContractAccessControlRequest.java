package com.alipay.mychain.sdk.message.transaction.contract;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.contract.ContractAccessControl;
import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.domain.transaction.TransactionType;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.rlp.Rlp;

/**
 * Request that sets a contract's access control bits. The transaction goes from an account to the
 * contract named by the access control, and its data is the RLP list [acl].
 */
public class SetContractAccessControlRequest extends AbstractTransactionRequest {
    private Identity from;
    private ContractAccessControl accessControl;

    public SetContractAccessControlRequest(Identity from, ContractAccessControl accessControl) {
        super(MessageType.MSG_TYPE_TX_REQ_SET_CONTRACT_ACL);
        this.from = from;
        this.accessControl = accessControl;
    }

    public SetContractAccessControlRequest() {
        super(MessageType.MSG_TYPE_TX_REQ_SET_CONTRACT_ACL);
    }

    public Identity getFrom() {
        return from;
    }

    public ContractAccessControl getAccessControl() {
        return accessControl;
    }

    @Override
    public boolean isValid() {
        return super.isValid() && from != null && !from.hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue())
                && accessControl != null && accessControl.getContractId() != null
                && !accessControl.getContractId().hexStrValue().equalsIgnoreCase(Identity.ZERO.hexStrValue());
    }

    @Override
    public void complete() {
        Transaction tx = this.getTransaction();
        tx.setTxType(TransactionType.TX_SET_ACL);
        tx.setFrom(from);
        tx.setTo(accessControl.getContractId());
        tx.setData(Rlp.encodeList(Rlp.encodeLong(accessControl.getAcl())));
        super.complete();
    }
}
