package com.alipay.mychain.sdk.domain.privacy;

/**
 * Handle of a native value-hiding key pair, the key that encrypts and decrypts commitment amounts.
 * ptr is the native handle, and 0 means none is held. The native library is not loaded by the
 * SDK; a caller that uses this class loads it first.
 */
public class ValueHiding {

    private long ptr = 0;

    /**
     * Generates a fresh native key pair, which destory must release.
     */
    public ValueHiding() {
        this.ptr = nativeNewInstance();
    }

    /**
     * Wraps an existing native handle.
     */
    public ValueHiding(long ptr) {
        this.ptr = ptr;
    }

    public long getPtr() {
        return ptr;
    }

    /**
     * Releases the native object once and zeroes ptr, so a second call does nothing.
     */
    public void destory() {
        if (this.ptr != 0) {
            destoryInstance(this.ptr);
            this.ptr = 0;
        }
    }

    private native long nativeNewInstance();

    private native void destoryInstance(long ptr);
}
