/*
 * Holds a 20-byte chain id and a flag saying whether the id was given explicitly. Both are final
 * and set once by the constructor.
 */
package com.alipay.mychain.sdk.api.env;

import com.alipay.mychain.sdk.type.BaseFixedSizeByteArray;

public class ChainIdOption {
    private final BaseFixedSizeByteArray.Fixed20ByteArray mychainId;
    private final boolean setGlobalSubChainId;

    /**
     * Builds the 20 bytes from three parts: bytes 0 to 3 hold the default chainId, bytes 4 to 7
     * hold subnetId, and bytes 8 to 19 hold the default groupId. The sizes 4 + 4 + 12 = 20 fill
     * the array exactly.
     */
    public ChainIdOption(BaseFixedSizeByteArray.Fixed4ByteArray subnetId) {
        byte[] myChainIdBytes = new byte[20];
        BaseFixedSizeByteArray.Fixed4ByteArray chainId = BaseFixedSizeByteArray.Fixed4ByteArray.defaultValue();
        BaseFixedSizeByteArray.Fixed12ByteArray groupId = BaseFixedSizeByteArray.Fixed12ByteArray.defaultValue();
        System.arraycopy(chainId.getData(), 0, myChainIdBytes, 0, 4);
        System.arraycopy(subnetId.getData(), 0, myChainIdBytes, 4, 4);
        System.arraycopy(groupId.getData(), 0, myChainIdBytes, 8, 12);
        this.mychainId = BaseFixedSizeByteArray.Fixed20ByteArray.valueOf(myChainIdBytes);
        setGlobalSubChainId = true;
    }

    public ChainIdOption(BaseFixedSizeByteArray.Fixed20ByteArray mychainId) {
        this.mychainId = mychainId;
        setGlobalSubChainId = true;
    }

    /**
     * Uses the default 20-byte value and marks the id as not set explicitly. NetworkOption and
     * ClientEnv both start with this form.
     */
    public ChainIdOption() {
        this.mychainId = BaseFixedSizeByteArray.Fixed20ByteArray.defaultValue();
        setGlobalSubChainId = false;
    }

    public BaseFixedSizeByteArray.Fixed20ByteArray getMyChainId() {
        return mychainId;
    }

    public boolean isSetGlobalSubchainId(){
        return this.setGlobalSubChainId;
    }
}
