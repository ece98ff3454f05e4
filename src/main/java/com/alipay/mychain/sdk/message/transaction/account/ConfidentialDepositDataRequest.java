package com.alipay.mychain.sdk.message.transaction.account;

import com.alipay.mychain.sdk.domain.account.Identity;
import com.alipay.mychain.sdk.domain.transaction.Extension;

import java.math.BigInteger;

/**
 * Deposit-data request whose data is to be kept confidential (handled in the node's TEE). It is a
 * plain deposit, answered by a DepositDataResponse, whose transaction carries the confidential
 * deposit extension (key 3, value {1}).
 */
public class ConfidentialDepositDataRequest extends DepositDataRequest {

    /**
     * Extension key marking a confidential deposit.
     */
    public static final int EXTENSION_CONFIDENTIAL_DEPOSIT = 3;

    public ConfidentialDepositDataRequest(Identity senderId, Identity receiverId, byte[] depositData,
                                          BigInteger amount) {
        super(senderId, receiverId, depositData, amount);
    }

    /**
     * Adds the confidential deposit extension once, then completes as a plain deposit.
     */
    @Override
    public void complete() {
        // checkAnchorData counts only an entry with a non-empty value, so {1} is found and
        // repeated calls to complete add nothing.
        if (!checkAnchorData(EXTENSION_CONFIDENTIAL_DEPOSIT)) {
            // Added before super.complete runs, so the extension is in the transaction when the
            // deposit completes.
            getTransaction().getExtensions().add(new Extension(EXTENSION_CONFIDENTIAL_DEPOSIT, new byte[] {1}));
        }
        super.complete();
    }
}
