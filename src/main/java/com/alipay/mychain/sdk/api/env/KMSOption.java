/*
 * Holds one flag, off by default. The address-only ClientEnv.build overload switches it on.
 */
package com.alipay.mychain.sdk.api.env;

public class KMSOption {
    private boolean kmsEnabled = false;

    public boolean isKmsEnabled() {
        return kmsEnabled;
    }

    public void setKmsEnabled(boolean kmsEnabled) {
        this.kmsEnabled = kmsEnabled;
    }
}
