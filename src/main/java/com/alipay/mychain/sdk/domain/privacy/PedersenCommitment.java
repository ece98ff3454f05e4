/*
 * Wraps a native Pedersen commitment, held as the handle in ptr. The static factories build the
 * native object through JNI and wrap its handle. Instance natives act on the object behind this
 * wrapper, and methods that take a ValueHiding or another commitment pass that object's getPtr()
 * handle. The static overloads with a ValueHiding delegate to the private natives that take a raw
 * handle. destory frees the native object and resets ptr to 0.
 */
package com.alipay.mychain.sdk.domain.privacy;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class PedersenCommitment {

    /**
     * 当前pedersen是第几代承诺
     */
    protected final PedersenCommitmentType type = PedersenCommitmentType.DEFAULT_TYPE;

    /**
     * 0 means no native object is attached; destory checks this before freeing.
     */
    private long                           ptr  = 0;

    /**
     * Wraps an existing handle without allocating; destory on this wrapper frees it.
     */
    public PedersenCommitment(long ptr) {
        this.ptr = ptr;
    }

    public static native byte[] genBlind();

    /**
     * 创建承诺，一般用于普通输入
     *
     * @param value 承诺的数额
     * @param blind 混淆因子
     * @param keypair 公钥对
     * @param extBytes 扩展位
     * @return PedersenCommitment
     */
    public static PedersenCommitment createCommitment(long value, byte[] blind, ValueHiding keypair, byte[] extBytes) {
        // Zero is accepted and only negative values are rejected; isEmpty also rejects a null
        // blind.
        if (value < 0)
            throw new IllegalArgumentException("value must be greater equals than 0!");

        if (ArrayUtils.isEmpty(blind))
            throw new IllegalArgumentException("blind is not empty!");

        // The keypair's native handle is passed, so a null keypair throws NullPointerException
        // before the native call.
        return new PedersenCommitment(nativeCreateCommitment(value, blind, keypair.getPtr(), extBytes));
    }

    /**
     * 根据承诺字节创建承诺
     *
     * @param commitment 承诺字节
     * @return PedersenCommitment
     */
    public static PedersenCommitment createCommitment(byte[] commitment) {
        // Rebuilds a native commitment from serialized commitment bytes.
        return new PedersenCommitment(nativeCreateCommitment(commitment));
    }

    private static native long nativeCreateCommitment(long value, byte[] blind, long pubKeyPtr, byte[] extBytes);

    public static native long nativeCreateCommitment(byte[] commitment);

    public static long getDecryptedValue(byte[] valueEnc, ValueHiding keypair) {
        return getDecryptedValue(valueEnc, keypair.getPtr());
    }

    private static native long getDecryptedValue(byte[] valueEnc, long ptr);

    public static byte[] getDecryptedBlind(byte[] blindEnc, ValueHiding keypair) {
        return getDecryptedBlind(blindEnc, keypair.getPtr());
    }

    private static native byte[] getDecryptedBlind(byte[] blindEnc, long ptr);

    /**
     * Collects the native handle of each commitment in list order and passes the two handle arrays
     * plus deltaBlind to one native check.
     */
    public static boolean isSumEqualsToZero(List<PedersenCommitment> pos, List<PedersenCommitment> neg,
                                            byte[] deltaBlind) {
        List<Long> listPos = new ArrayList<>();
        for (PedersenCommitment pc : pos) {
            listPos.add(pc.getPtr());
        }

        List<Long> listNeg = new ArrayList<>();
        for (PedersenCommitment pc : neg) {
            listNeg.add(pc.getPtr());
        }

        // toPrimitive unboxes the Long lists into long[] for JNI.
        return nativeIsSumEqualsToZero(ArrayUtils.toPrimitive(listPos.toArray(new Long[listPos.size()])),
            ArrayUtils.toPrimitive(listNeg.toArray(new Long[listNeg.size()])), deltaBlind);
    }

    private static native boolean nativeIsSumEqualsToZero(long[] pos, long[] neg, byte[] deltaBlind);

    /**
     * Copies the list references into byte[][] arrays for JNI; the blind arrays themselves are not
     * copied.
     */
    public static byte[] computeBlindDelta(List<byte[]> pos, List<byte[]> neg) {
        byte[][] blindPos = new byte[pos.size()][];
        for (int i = 0; i < pos.size(); i++) {
            blindPos[i] = pos.get(i);
        }

        byte[][] blindNeg = new byte[neg.size()][];
        for (int i = 0; i < neg.size(); i++) {
            blindNeg[i] = neg.get(i);
        }
        return nativeComputeBlindDelta(blindPos, blindNeg);
    }

    private static native byte[] nativeComputeBlindDelta(byte[][] pos, byte[][] neg);

    /**
     * A second call does nothing, because ptr is already 0.
     */
    public void destory() {
        if (this.ptr != 0) {
            destoryInstance(this.ptr);
            this.ptr = 0;
        }
    }

    protected native long nativeNewInstance();

    private native long destoryInstance(long p);

    /**
     * Passes commit's handle, which is 0 once commit.destory() has run.
     */
    public boolean verify(byte[] pubKey, PedersenCommitment commit) {
        return nativeVerify(pubKey, commit.getPtr());
    }

    private native boolean nativeVerify(byte[] pubKey, long commitmentPtr);

    public long getDecryptedValue(ValueHiding keypair) {
        return nativeGetDecryptedValue(keypair.getPtr());
    }

    private native long nativeGetDecryptedValue(long pubkeyPtr);

    /**
     * 获取明文blind
     *
     * @param keypair 公钥对
     * @return byte[] 明文blind
     */
    public final byte[] getDecryptedBlind(ValueHiding keypair) {
        return nativeGetDecryptedBlind(keypair.getPtr());
    }

    private native byte[] nativeGetDecryptedBlind(long pubkeyPtr);

    /**
     * 获取加密数额
     *
     * @return EncResult加密数额
     */
    public EncResult getEncValue() {
        // Wraps the raw encrypted-value bytes from native code in an EncResult.
        return new EncResult(nativeGetEncValue());
    }

    private native byte[] nativeGetEncValue();

    public final byte[] getCommitment() {
        return nativeGetCommitment();
    }

    private native byte[] nativeGetCommitment();

    public final byte[] toBytes() {
        return nativeToBytes();
    }

    private native byte[] nativeToBytes();

    public long getPtr() {
        return ptr;
    }
}
