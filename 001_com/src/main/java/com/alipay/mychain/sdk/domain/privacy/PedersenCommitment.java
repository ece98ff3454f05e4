/*
 * Wraps a native commitment object behind a long handle. The static factories check their
 * arguments, call a native constructor and wrap the handle it returns. Instance methods pass their
 * own handle to native code without the caller seeing it. Static helpers turn lists of
 * commitments, or of blind byte arrays, into primitive arrays before a native call compares a
 * positive set against a negative set. The Java object keeps the handle until destory releases it
 * and sets it to 0.
 */
package com.alipay.mychain.sdk.domain.privacy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PedersenCommitment {
    // 承诺类型
    private PedersenCommitmentType type = PedersenCommitmentType.DEFAULT_TYPE;

    // native pointer
    private long ptr = 0;

    /**
     * Takes over a handle that a native factory has already produced; this constructor does not
     * check that it is non-zero.
     */
    public PedersenCommitment(long ptr) {
        this.ptr = ptr;
    }

    public native static byte[] genBlind();

    /**
     * Rejects a negative value (0 passes, -1 throws) and a null or zero-length blind before any
     * native call. valueKeyPair is read without a check, so passing null throws before native code
     * runs.
     */
    public static PedersenCommitment createCommitment(long value, byte[] blind, ValueHiding valueKeyPair, byte[] extension) {
        if (value < 0) {
            throw new IllegalArgumentException("value must be greater equals than 0!");
        }

        if (ArrayUtils.isEmpty(blind)) {
            throw new IllegalArgumentException("blind is not empty!");
        }

        return new PedersenCommitment(nativeCreateCommitment(value, blind, valueKeyPair.getPtr(), extension));
    }

    /**
     * Rebuilds a commitment from its serialized bytes; this overload makes no checks on the Java
     * side.
     */
    public static PedersenCommitment createCommitment(byte[] commitment) {
        return new PedersenCommitment(nativeCreateCommitment(commitment));
    }

    private native static long nativeCreateCommitment(long value, byte[] blind, long ecdhPtr, byte[] extension);

    public native static long nativeCreateCommitment(byte[] commitment);

    /**
     * Static overload that only unwraps the key pair's handle; the matching instance method works
     * on this commitment's own handle instead.
     */
    public static long getDecryptedValue(byte[] enc_value,ValueHiding valueKeyPair){
        return getDecryptedValue(enc_value,valueKeyPair.getPtr());
    }

    private native static long getDecryptedValue(byte[] enc_value,long ecdhPtr);

    public static byte[] getDecryptedBlind(byte[] enc_blind,ValueHiding valueHiding){
        return getDecryptedBlind(enc_blind,valueHiding.getPtr());
    }

    private native static byte[] getDecryptedBlind(byte[] enc_blind,long ecdhPtr);

    /**
     * Collects each commitment's handle in list order, then unboxes the Long list into a long[]
     * for the native check. An empty list becomes a zero-length array, but a null list throws.
     */
    public static boolean isSumEqualsToZero(List<PedersenCommitment> pos, List<PedersenCommitment> neg, byte[] value) {
        List<Long> posPtrList = new ArrayList<>();
        for (PedersenCommitment item : pos) {
            posPtrList.add(item.getPtr());
        }

        List<Long> negPtrList = new ArrayList<>();
        for (PedersenCommitment item : neg) {
            negPtrList.add(item.getPtr());
        }

        return nativeIsSumEqualsToZero(ArrayUtils.toPrimitive(posPtrList.toArray(new Long[posPtrList.size()])),
                ArrayUtils.toPrimitive(negPtrList.toArray(new Long[negPtrList.size()])),
                value);
    }

    private native static boolean nativeIsSumEqualsToZero(long[] posPtrList, long[] negPtrList, byte[] value);

    /**
     * Copies the list entries into jagged arrays in the same order. The inner byte arrays are
     * passed by reference, not copied, and an empty list gives a zero-length outer array.
     */
    public static byte[] computeBlindDelta(List<byte[]> positiveBlind, List<byte[]> negativeBlind) {
        byte[][] pos_blind = new byte[positiveBlind.size()][];
        for (int i = 0; i < positiveBlind.size(); ++i) {
            pos_blind[i] = positiveBlind.get(i);
        }

        byte[][] neg_blind = new byte[negativeBlind.size()][];
        for (int i = 0; i < negativeBlind.size(); ++i) {
            neg_blind[i] = negativeBlind.get(i);
        }

        return nativeComputeBlindDelta(pos_blind, neg_blind);
    }

    private native static byte[] nativeComputeBlindDelta(byte[][] pos_blind, byte[][] neg_blind);

    /**
     * Setting ptr back to 0 after the release means a repeated call skips destoryInstance instead
     * of releasing the same handle twice.
     */
    public void destory() {
        if (ptr != 0) {
            destoryInstance(ptr);
            ptr = 0;
        }
    }

    private native long nativeNewInstance();

    private native long destoryInstance(long ptr);

    /**
     * The other commitment takes part only through its raw handle, so it must not have been
     * destroyed.
     */
    public boolean verify(byte[] value, PedersenCommitment commitmentLong) {
        return nativeVerify(value, commitmentLong.getPtr());
    }

    private native boolean nativeVerify(byte[] value, long commitmentPtr);

    public long getDecryptedValue(ValueHiding valueKeyPair) {
        return nativeGetDecryptedValue(valueKeyPair.getPtr());
    }

    private native long nativeGetDecryptedValue(long valueKeyPairPtr);

    public final byte[] getDecryptedBlind(ValueHiding valueKeyPair) {
        return nativeGetDecryptedBlind(valueKeyPair.getPtr());
    }

    private native byte[] nativeGetDecryptedBlind(long valueKeyPairPtr);

    /**
     * Wraps the raw bytes from native code in an EncResult and does not inspect them here.
     */
    public EncResult getEncValue() {
        return new EncResult(nativeGetEncValue());
    }

    private native byte[] nativeGetEncValue();

    public final byte[] getCommitment() {
        return nativeGetCommitment();
    }

    private native byte[] nativeGetCommitment();

    private native byte[] nativeToBytes();

    public final byte[] toBytes() {
        return nativeToBytes();
    }

    /**
     * Exposes the raw handle so that the static helpers and verify can pass other commitments to
     * native code.
     */
    public long getPtr() {
        return this.ptr;
    }
}
