package com.alipay.mychain.sdk.errorcode;

/**
 * A numbered error: the number travels on the wire (responses, receipts, the REST gateway's code
 * strings) and the description is for people.
 */
public interface IErrorCode {

    /**
     * Gets the numeric code.
     *
     * @return the code
     */
    int getErrorCode();

    /**
     * Gets a short English description of the code.
     *
     * @return the description
     */
    String getErrorDesc();
}
