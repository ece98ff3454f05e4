/*
 * Holds the list of signers that the services apply to each transaction. The list is empty until a
 * constructor or setSigners supplies one.
 */
package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.crypto.signer.SignerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The signers the services sign every transaction with.
 */
public class SignerOption {

    /**
     * The transaction signers.
     */
    private List<SignerBase> signers = new ArrayList<>();

    public SignerOption() {
    }

    public SignerOption(List<SignerBase> signers) {
        // Stores the caller's list itself, not a copy, so later changes to that list show through
        // getSigners.
        this.signers = signers;
    }

    public List<SignerBase> getSigners() {
        return signers;
    }

    public void setSigners(List<SignerBase> signers) {
        this.signers = signers;
    }
}
