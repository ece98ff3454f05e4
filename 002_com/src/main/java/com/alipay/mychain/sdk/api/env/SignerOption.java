package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.crypto.signer.SignerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The signers the services sign every transaction with. ClientEnv starts with an empty option;
 * a transaction sent while it is empty fails before it reaches the network.
 */
public class SignerOption {

    /**
     * 交易签名者
     */
    private List<SignerBase> signers = new ArrayList<>();

    public SignerOption() {
    }

    public SignerOption(List<SignerBase> signers) {
        this.signers = signers;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SignerBase> getSigners() {
        return signers;
    }

    public void setSigners(List<SignerBase> signers) {
        this.signers = signers;
    }

    /**
     * Appends one signer to the list.
     */
    public void addSigner(SignerBase signer) {
        if (signers == null) {
            signers = new ArrayList<>();
        }
        signers.add(signer);
    }
}
