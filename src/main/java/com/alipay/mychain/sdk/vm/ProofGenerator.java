/*
 * Plain settings holder for proof generation: an on/off flag that starts false and three path
 * strings, all read and written through getters and setters with no checks.
 */
package com.alipay.mychain.sdk.vm;

public class ProofGenerator {
    /**
     * Stays off unless setEnable(true) is called.
     */
    private boolean enable = false;
    private String provingCodePath;
    private String circuitPath;
    private String inputsPath;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getProvingCodePath() {
        return provingCodePath;
    }

    public void setProvingCodePath(String provingCodePath) {
        this.provingCodePath = provingCodePath;
    }

    public String getCircuitPath() {
        return circuitPath;
    }

    public void setCircuitPath(String circuitPath) {
        this.circuitPath = circuitPath;
    }

    public String getInputsPath() {
        return inputsPath;
    }

    public void setInputsPath(String inputsPath) {
        this.inputsPath = inputsPath;
    }
}
