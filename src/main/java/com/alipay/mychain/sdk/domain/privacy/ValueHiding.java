package com.alipay.mychain.sdk.domain.privacy;

/**
 * Handle of a native value-hiding key pair, the key that encrypts and decrypts commitment amounts.
 * ptr is the native handle, and 0 means none is held.
 */
public class ValueHiding {

    private long ptr = 0;

    /**
     * Wraps an existing native handle.
     */
    public ValueHiding(long ptr) {
        // The handle is not checked, so passing 0 gives an instance that holds no key.
        this.ptr = ptr;
    }

    public long getPtr() {
        return ptr;
    }
}
