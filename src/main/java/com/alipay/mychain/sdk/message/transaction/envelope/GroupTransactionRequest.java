/*
 * Base for requests that wrap another transaction request inside a group transaction. Subclasses
 * supply the inner request and the group id. complete() copies the group id onto the outer
 * transaction and stores the inner transaction's RLP as its data before the base class finishes
 * it.
 */
package com.alipay.mychain.sdk.message.transaction.envelope;

import com.alipay.mychain.sdk.domain.transaction.Transaction;
import com.alipay.mychain.sdk.message.MessageType;
import com.alipay.mychain.sdk.message.transaction.AbstractTransactionRequest;
import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

public abstract class GroupTransactionRequest extends AbstractTransactionRequest {

    /**
     * The wrapped request; complete() and isValid() both read it.
     */
    protected AbstractTransactionRequest request;

    public GroupTransactionRequest(MessageType messageType, AbstractTransactionRequest request, BaseFixedSizeByteArray.Fixed20ByteArray groupId) {
        super(messageType);
        this.request = request;
        this.groupId = groupId;
    }

    public GroupTransactionRequest(MessageType messageType) {
        super(messageType);
    }

    /**
     * Passes only when the group id is not the object returned by defaultValue(), the inner
     * request is set and the inner request's own isValid passes.
     */
    public boolean isValid() {
        return getGroupId() != BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue() && request != null &&
                getRequest().isValid();
    }

    public AbstractTransactionRequest getRequest() {
        return request;
    }

    public void complete(){
        Transaction tx = this.getTransaction();

        // tx group value
        tx.setGroupId(this.groupId);
        // data rlp
        tx.setData(this.request.getTransaction().toRlp());

        // Runs after the group id and data are set, so the base completion sees them.
        super.complete();
    }

}
