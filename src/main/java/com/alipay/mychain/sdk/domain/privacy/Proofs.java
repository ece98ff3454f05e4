/*
 * Wraps a native proof object through the handle in ptr, with two groups of operations. Instance
 * methods act on this object: add commitments, set the blind delta, add range proofs, verify, and
 * convert to and from bytes. Static methods instead address native state by a transaction id
 * string: createProofs, the static verifyCommitment, verifyRange and verifyBalance,
 * cancelPreVerify and destroyProofs. The no-argument constructor allocates a native instance, and
 * destory frees it and zeroes ptr.
 */
package com.alipay.mychain.sdk.domain.privacy;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class Proofs {
    /**
     * 0 means no native instance is attached; destory checks this before freeing.
     */
    private long           ptr  = 0;

    protected final CommitmentType type = CommitmentType.COMMITMENT_INPUT;

    /**
     * 创建新的证明对象
     */
    public Proofs() {
        // Allocates a native instance, which stays allocated until destory is called.
        this.ptr = nativeNewInstance();
    }

    /**
     * 根据本地指针创建对象
     */
    public Proofs(long ptr) {
        this.ptr = ptr;
    }

    /**
     * Builds native proofs from serialized bytes together with txId and wraps the returned handle.
     */
    public static Proofs createProofs(byte[] bytes, String txId) {
        return new Proofs(nativeCreateProofs(bytes, txId));
    }

    public static native long nativeCreateProofs(byte[] bytes, String txId);

    /**
     * Works by txId only; it does not touch the ptr of any Proofs object, which only destory
     * releases.
     */
    public static native void destroyProofs(String txId);

    /**
     * Converts the enum to its int value with getValue before the native call.
     */
    public static boolean verifyCommitment(String txId, CommitmentType type, int index, byte[] pubKey, byte[] valueEnc) {
        return verifyCommitment(txId, type.getValue(), index, pubKey, valueEnc);
    }

    private static native boolean verifyCommitment(String txId, int type, int index, byte[] pubKey, byte[] valueEnc);

    /**
     * The static overload addresses the proofs by txId, unlike the instance verifyRange, which
     * uses this object's handle.
     */
    public static boolean verifyRange(String txId, int index, long amount) {
        return nativeVerifyRange(txId, index, amount);
    }

    private static native boolean nativeVerifyRange(String txId, int index, long amount);

    public static boolean verifyBalance(String txId, int tryverify) {
        return nativeVerifyBalance(txId, tryverify);
    }

    private static native boolean nativeVerifyBalance(String txId, int tryverify);

    public static void cancelPreVerify(String txId) {
        nativeCancelPreVerify(txId);
    }

    public static native void nativeCancelPreVerify(String txId);

    protected static native long nativeGetProofs(String txId);

    /**
     * A second call does nothing, because ptr is already 0.
     */
    public void destory() {
        if (this.ptr != 0) {
            destoryInstance(this.ptr);
            this.ptr = 0;
        }
    }

    private native long nativeNewInstance();

    private native long destoryInstance(long p);

    /**
     * 添加pedersen承诺，验证承诺合法性
     *
     * @param commit pedersencommitment对象
     * @return boolean 验证成功则返回true，失败返回false
     */
    public boolean addCommitment(PedersenCommitment commit) {
        // Passes the commitment's native handle; the result reports whether the native side
        // accepted and verified it.
        return nativeAddCommitment(commit.getPtr());
    }

    private native boolean nativeAddCommitment(long commitPtr);

    /**
     * 设置混淆因子差值
     */
    public void setBlindDelta(byte[] blinddelta) {
        nativeSetBlindDelta(blinddelta);
    }

    public native void nativeSetBlindDelta(byte[] blinddelta);

    /**
     * 添加范围证明
     *
     * @param value 承诺的数额
     * @param minValue 最小值
     * @param blinds 承诺的混淆因子
     * @param type 对应的承诺
     * @return boolean 添加并验证范围证明成功则返回true，失败返回false
     */
    public boolean addRangeProof(List<Long> value, long minValue, List<byte[]> blinds, List<Integer> type) {

        // Copies the blind references into a byte[][] for JNI.
        byte[][] blind = new byte[blinds.size()][];
        for (int i = 0; i < blinds.size(); i++) {
            blind[i] = blinds.get(i);
        }

        // The Long and Integer lists are unboxed with toPrimitive, which throws
        // NullPointerException on a null element. One minValue applies to every value.
        return nativeAddRangeProof(ArrayUtils.toPrimitive(value.toArray(new Long[value.size()])), minValue, blind,
            ArrayUtils.toPrimitive(type.toArray(new Integer[type.size()])));
    }

    private native boolean nativeAddRangeProof(long[] values, long minValue, byte[][] blind, int[] type);

    /**
     * 添加范围证明
     *
     * @param value 承诺的数额
     * @param minValue 各数额的最小值
     * @param blinds 承诺的混淆因子
     * @param type 对应的承诺
     * @return boolean 验证并添加范围证明成功则返回true，失败返回false
     */
    public boolean addRangeProof(List<Long> value, List<Long> minValue, List<byte[]> blinds, List<Integer> type) {

        // Same steps as the other overload, except that minValue is a list that is unboxed
        // alongside the values.
        byte[][] blind = new byte[blinds.size()][];
        for (int i = 0; i < blinds.size(); i++) {
            blind[i] = blinds.get(i);
        }

        return nativeAddRangeProof(ArrayUtils.toPrimitive(value.toArray(new Long[value.size()])),
            ArrayUtils.toPrimitive(minValue.toArray(new Long[minValue.size()])), blind,
            ArrayUtils.toPrimitive(type.toArray(new Integer[type.size()])));
    }

    public native boolean nativeAddRangeProof(long[] values, long[] minValue, byte[][] blind, int[] type);

    /**
     * 根据索引验证承诺
     *
     * @param type 承诺类型
     * @param index 交易内容中对应承诺的索引
     * @param pubKey 公钥
     * @param valueEnc 加密数额
     * @return boolean 验证成功则返回true，失败返回false
     */
    public boolean verifyCommitment(CommitmentType type, int index, byte[] pubKey, byte[] valueEnc) {
        return nativeVerifyCommitment(type.getValue(), index, pubKey, valueEnc);
    }

    public native boolean nativeVerifyCommitment(int type, int index, byte[] pubKey, byte[] valueEnc);

    /**
     * 验证所有承诺是否平衡
     *
     * @return boolean 验证成功则返回true，失败返回false
     */
    public boolean verifyBalance() {
        return nativeVerifyBalance();
    }

    public native boolean nativeVerifyBalance();

    /**
     * 验证范围证明
     *
     * @param index 交易内容中对应承诺的索引
     * @param minValue 最小值
     * @return boolean 验证成功则返回true，失败返回false
     */
    public boolean verifyRange(int index, long minValue) {
        return nativeVerifyRange(index, minValue);
    }

    public native boolean nativeVerifyRange(int index, long minValue);

    /**
     * Takes a list of minimums for the commitment at index and unboxes it to long[].
     */
    public boolean verifyRange(int index, List<Long> minValue) {
        return nativeVerifyRange(index, ArrayUtils.toPrimitive(minValue.toArray(new Long[minValue.size()])));
    }

    public native boolean nativeVerifyRange(int index, long[] minValue);

    /**
     * 根据字节码生成对象
     *
     * @param bytes 字节码
     * @return boolean 成功则返回true，失败返回false
     */
    public boolean formBytes(byte[] bytes) {
        // Loads serialized bytes into the native object already behind this wrapper and reports
        // success; toBytes gives the serialized form back.
        return nativeFormBytes(bytes);
    }

    public native boolean nativeFormBytes(byte[] bytes);

    public final byte[] toBytes() {
        return nativeToBytes();
    }

    private native byte[] nativeToBytes();

    public long getPtr() {
        return ptr;
    }
}
