package com.alipay.mychain.sdk.vm;

/**
 * Base of the readers that decode a contract call's output (EVMOutput, WASMOutput).
 */
public abstract class VMOutput {

    /**
     * @param rawOutput the call output as hex text
     */
    public abstract void setRawOutput(String rawOutput);
}
