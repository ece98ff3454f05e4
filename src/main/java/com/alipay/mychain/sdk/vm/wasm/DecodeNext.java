/*
 * Carries the result of cutting one value out of a hex string: headerLength holds a decoded LEB128
 * count, remainData the hex the value is read from, and cutString every hex character the value
 * took up, whose length callers add to their offset to reach the next value.
 */
package com.alipay.mychain.sdk.vm.wasm;

/**
 * decode cut data for next
 * @param headerLength decode length
 * @param remainData remain data
 */
public class DecodeNext {

    int headerLength = 0;

    String remainData;

    String cutString = "";

    public DecodeNext(int headerLength, String remainData) {
        this.headerLength = headerLength;
        this.remainData = remainData;
    }

    public DecodeNext() {
    }

    public String getRemainData() {
        return remainData;
    }

    public void setRemainData(String remainData) {
        this.remainData = remainData;
    }

    public int getHeaderLength() {
        return headerLength;
    }

    public void setHeaderLength(int headerLength) {
        this.headerLength = headerLength;
    }

    public String getCutString() {
        return cutString;
    }

    public void setCutString(String cutString) {
        this.cutString = cutString;
    }
}
