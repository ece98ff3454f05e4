/*
 * A factory that turns key types and algorithm ids into signer, public-key cipher, symmetric
 * cipher, envelope and key-operator objects, and verifies or recovers signatures with them. Each
 * create method checks its input and derives an AlgoIdEnum from the keypair type, a cipher's algo,
 * or the caller's id. It then resolves that id to a class through one of the private switch tables
 * and builds it with ReflectionUtil. Any failure inside that step is rethrown as
 * MychainSdkException with the full stack trace as the message. decodeVerify, decodeRecover and
 * multiVerify sit on top of these factories and choose a signer from the signature's length and
 * bytes. Beyond the singleton nothing is stored, and every call creates fresh objects.
 */
package com.alipay.mychain.sdk.crypto;

import com.alipay.mychain.sdk.crypto.cipher.AesGcmCipherV1;
import com.alipay.mychain.sdk.crypto.cipher.CipherBase;
import com.alipay.mychain.sdk.crypto.cipher.SM4CbcPkeyCipherV1;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeV1;
import com.alipay.mychain.sdk.crypto.envelope.EccR1EnvelopeV1;
import com.alipay.mychain.sdk.crypto.envelope.EnvelopeBase;
import com.alipay.mychain.sdk.crypto.envelope.RSAEnvelopeSGX;
import com.alipay.mychain.sdk.crypto.envelope.RSAEnvelopeV1;
import com.alipay.mychain.sdk.crypto.envelope.SM2EnvelopSGX;
import com.alipay.mychain.sdk.crypto.envelope.SM2EnvelopeV1;
import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.crypto.keyoperator.KeyOperator;
import com.alipay.mychain.sdk.crypto.keyoperator.Pkcs8KeyOperator;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.crypto.pkeycipher.EccK1KDFV1;
import com.alipay.mychain.sdk.crypto.pkeycipher.EccR1PkeyCipherV1;
import com.alipay.mychain.sdk.crypto.pkeycipher.PkeyCipherBase;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV0;
import com.alipay.mychain.sdk.crypto.pkeycipher.RSAPkeyCipherV1;
import com.alipay.mychain.sdk.crypto.pkeycipher.SM2PkeyCipherV1;
import com.alipay.mychain.sdk.crypto.signer.EccK1KeypairV0;
import com.alipay.mychain.sdk.crypto.signer.EccR1SignerV1;
import com.alipay.mychain.sdk.crypto.signer.Ed25519SignerV1;
import com.alipay.mychain.sdk.crypto.signer.RsaSignerV1;
import com.alipay.mychain.sdk.crypto.signer.SM2SignerV1;
import com.alipay.mychain.sdk.crypto.signer.SignerBase;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;
import com.alipay.mychain.sdk.utils.ByteUtils;
import com.alipay.mychain.sdk.utils.ReflectionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.lang3.tuple.Pair;

public final class MyCrypto {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking; the private
     * constructor keeps this the only instance.
     */
    private static MyCrypto instance = new MyCrypto();

    private MyCrypto() {
    }

    public static MyCrypto getInstance() {
        return instance;
    }

    /**
     * get KeyOperator implementation via KeyTypeEnum
     */
    public KeyOperator getKeyOperator(KeyTypeEnum type) {
        // Every key type whose numeric value lies in 1..1000 gets the PKCS#8 operator, a new one
        // per call. Zero, negative or larger values get null, so callers must check the result.
        if (type.getValue() > 0 && type.getValue() <= 1000) {
            return new Pkcs8KeyOperator();
        } else {
            return null;
        }
    }

    /**
     * create a signer implementation by keypair
     */
    public SignerBase createSigner(Keypair keypair) {
        // UNKNOWN is rejected up front. After that the keypair's type alone selects the signer
        // algorithm, so the caller cannot pick a signer that disagrees with the key.
        if (keypair == null || keypair.getType() == KeyTypeEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair!");
        }

        AlgoIdEnum algoIdEnum = AlgoIdEnum.getSignerAlgoByKeyType(keypair.getType());
        if (algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.OTHERS,
                    "Unsupported signer by key type :: " + keypair.getType());
        }

        try {
            // The class is built with the keypair as its single constructor argument. A missing
            // mapping or constructor failure comes back as OTHERS with the stack trace text as the
            // message.
            Class clz = getSignerFromAlgo(algoIdEnum);
            return (SignerBase) ReflectionUtil.newInstance(clz, keypair);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * create a signer by algo, only for the ECC secp256k1 algo
     * */
    public SignerBase createSignerByAlgo(AlgoIdEnum algoIdEnum){
        // Only the secp256k1 V0 signer can be built without a key, and decodeRecover and
        // multiVerify rely on it. Every other id, including valid signer ids, is refused with
        // SDK_INVALID_PARAMETER.
        if (algoIdEnum == null || algoIdEnum != AlgoIdEnum.SIGNER_ECCK1_LOCAL_V0){
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoid, just support SIGNER_ECCK1_LOCAL_V0");
        }
        try {
            Class clz = getSignerFromAlgo(algoIdEnum);
            // Built with the no-argument constructor, so no keypair is attached; in this class
            // such signers are used only for recover.
            return (SignerBase) ReflectionUtil.newInstance(clz);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * create an public key cipher instance by keypair
     */
    public PkeyCipherBase createPkeyCipher(Keypair keypair) {
        if (keypair == null || keypair.getType() == KeyTypeEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair!");
        }

        // Same two-step path as createSigner: key type to algo id, then algo id to class. Failures
        // in the second step are wrapped as OTHERS.
        AlgoIdEnum algoIdEnum = AlgoIdEnum.getPkeyCipherAlgoByKeyType(keypair.getType());
        if (algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.OTHERS,
                    "Unsupported pkeycipher by key type :: "+keypair.getType());
        }

        try {
            Class clz = getPkeyCipherFromAlgo(algoIdEnum);
            return (PkeyCipherBase) ReflectionUtil.newInstance(clz, keypair);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * create a symmetric cipher instance by algo id and symmetric key
     */
    public CipherBase createCipher(AlgoIdEnum algoId, byte[] key) {
        // Here the caller names the algorithm directly, so only null and UNKNOWN are rejected
        // before the lookup; resolving the rest is left to getCipherFromAlgo and the reflective
        // call.
        if (algoId == null || algoId == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algoId!");
        }

        try {
            Class clz = getCipherFromAlgo(algoId);
            // The key bytes go to the cipher constructor unchecked. CIPHER_AES_GCM_LOCAL_V1 and
            // CIPHER_SM4_CBC_LOCAL_V1 have mapped classes.
            return (CipherBase) ReflectionUtil.newInstance(clz, key);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * create envelope instance by keypair
     *
     * @param keypair : private key
     */
    public EnvelopeBase createEnvelope(Keypair keypair) {
        if (keypair == null || keypair.getType() == KeyTypeEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid keypair!");
        }

        AlgoIdEnum algoIdEnum = AlgoIdEnum.getEnvelopeAlgoByKeyType(keypair.getType());
        if (algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.OTHERS,
                    "Unsupported envelope by key type :: " + keypair.getType());
        }

        try {
            // Envelope classes are instantiated with no arguments and the key is attached
            // afterwards. The other envelope factories follow the same order with their own
            // setter.
            Class envelopeType = getEnvelopeFromAlgo(algoIdEnum);
            EnvelopeBase ret = (EnvelopeBase) ReflectionUtil.newInstance(envelopeType);
            // The keypair is attached through setPrivkey, in contrast to the list form, which uses
            // setPubkeyList.
            ret.setPrivkey(keypair);
            return ret;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
    * create envelope by algoid, without any key set
    * */
    public EnvelopeBase createEnvelopeByAlgo(AlgoIdEnum algoIdEnum){
        // No setter is called here, so any key the envelope needs has to be supplied by the caller
        // afterwards through EnvelopeBase.
        if ( algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN){
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid algId!");
        }
        try{
            Class envelopeType  = getEnvelopeFromAlgo(algoIdEnum);
            return (EnvelopeBase) ReflectionUtil.newInstance(envelopeType);
        }catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }

    }

    /**
     * create envelope instance by keypair list
     */
    public EnvelopeBase createEnvelope(List<Keypair> pubkeyList) {
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pubkeyList is empty");
        }

        // Only the first key's type picks the envelope class, and later keys are not compared
        // against it. For example, a list whose first key is of type A gets A's envelope even if
        // later keys have another type, and the whole list goes to setPubkeyList unchanged.
        AlgoIdEnum algoIdEnum = AlgoIdEnum.getEnvelopeAlgoByKeyType(pubkeyList.get(0).getType());
        if (algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.OTHERS,
                    "Unsupported envelope by key type :: " + pubkeyList.get(0).getType());
        }
        try {
            Class envelopeType = getEnvelopeFromAlgo(algoIdEnum);
            EnvelopeBase ret = (EnvelopeBase) ReflectionUtil.newInstance(envelopeType);
            ret.setPubkeyList(pubkeyList);
            return ret;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * create envelope instance by pkeycipher
     *
     * @param cipher : public key cipher
     */
    public EnvelopeBase createEnvelope(PkeyCipherBase cipher) {
        // The cipher's own algo, not a key type, drives the choice through cipher2Envelope.
        if (cipher == null || cipher.getAlgo() == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid cipher!");
        }

        // cipher2Envelope maps only PKEY_KDF_ECCK1_LOCAL_V1 and PKEY_CIPHER_RSA_OAEP_LOCAL_V0. Any
        // other algo returns null and ends in the OTHERS error below.
        AlgoIdEnum algoIdEnum = cipher2Envelope(cipher.getAlgo());
        if (algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.OTHERS,
                    "Unsupported envelope by cipher algoId :: " + cipher.getAlgo());
        }

        try {
            Class envelopeType = getEnvelopeFromAlgo(algoIdEnum);
            EnvelopeBase ret = (EnvelopeBase) ReflectionUtil.newInstance(envelopeType);
            // The cipher object itself is handed to setPrivkey in place of a keypair.
            ret.setPrivkey(cipher);
            return ret;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * create envelope instance by pkeycipher
     *
     * @param pubkeyList : cipher list
     */
    public EnvelopeBase createEnvelopeByCipherList(List<PkeyCipherBase> pubkeyList) {
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pubkeyList is empty");
        }

        // As with the keypair list, the first cipher's algo alone decides the envelope type, and
        // the full list is passed to setPkeyCipherList.
        AlgoIdEnum algoIdEnum = cipher2Envelope(pubkeyList.get(0).getAlgo());
        if (algoIdEnum == null || algoIdEnum == AlgoIdEnum.UNKNOWN) {
            throw new MychainSdkException(ErrorCode.OTHERS,
                    "Unsupported envelope by cipher algoId :: " + pubkeyList.get(0).getAlgo());
        }
        try {
            Class envelopeType = getEnvelopeFromAlgo(algoIdEnum);
            EnvelopeBase ret = (EnvelopeBase) ReflectionUtil.newInstance(envelopeType);
            ret.setPkeyCipherList(pubkeyList);
            return ret;
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Verify the signature against the given public key
     *
     * @param pubkey : the public key bytes
     * @param sig    : signature
     * @param msg    : original message
     */
    public boolean decodeVerify(byte[] pubkey, byte[] sig, byte[] msg) {
        // All three inputs must be non-null and non-empty; an empty one throws rather than
        // returning false.
        if (ArrayUtils.isEmpty(pubkey))
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pubkey is empty!");

        if (ArrayUtils.isEmpty(sig))
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "sig is empty!");

        if (ArrayUtils.isEmpty(msg))
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "msg is empty!");

        // The signature length chooses the path. Exactly 65 bytes uses a signer derived from the
        // key's type and needs a 64-byte public key. Longer than 6 bytes lets the signature's own
        // bytes name the algorithm through AlgoIdEnum.valueOf. Six bytes or fewer returns false.
        if (sig.length == 65) {
            if (pubkey.length != 64)
                return false;

            // An unsupported key type throws MychainSdkException from createSigner instead of
            // producing false.
            Keypair keypair = new Keypair(pubkey);
            SignerBase signer = createSigner(keypair);
            if (signer == null) {
                return false;
            }
            return signer.verify(sig, msg);
        } else if (sig.length > 6) {
            Keypair keypair = new Keypair(pubkey);
            // The private overload wraps the keypair in the class named by the signature's
            // algorithm, so the key's own type does not choose the class.
            SignerBase signer = createSigner(AlgoIdEnum.valueOf(sig), keypair);
            if (signer == null) {
                return false;
            }
            return signer.verify(sig, msg);
        } else {
            return false;
        }
    }

    /**
     * recover the pubkey by sig and msg
     *
     * @param sig : signature
     * @param msg : original message
     * @return : the derived public key bytes
     */
    public byte[] decodeRecover(byte[] sig, byte[] msg) {
        // Recovery accepts only the 65-byte form and a message of exactly 32 bytes, which goes to
        // recover unchanged, for example a digest.
        if (ArrayUtils.isEmpty(sig) || sig.length != 65)
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid sig!");

        if (ArrayUtils.isEmpty(msg) || msg.length != 32)
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid msg!");

        // The keyless secp256k1 signer performs the recovery; the result is whatever recover
        // returns, which may be null.
        SignerBase signer = createSignerByAlgo(AlgoIdEnum.SIGNER_ECCK1_LOCAL_V0);
        if (signer == null) {
            return null;
        }
        return signer.recover(sig, msg);
    }

    /**
     * signature check
     *
     * @param pubkeyList    : public key list
     * @param signatureList : signature list
     * @param msg           : original message
     * @return : return the indexes that match
     */
    public HashSet<Integer> multiVerify(List<byte[]> pubkeyList, List<byte[]> signatureList, byte[] msg){
        // Fingerprints use the hash type that HashFactory reports at the time of the call.
        return multiVerify(pubkeyList, signatureList, msg, HashFactory.getHashTypeEnum());
    }

    /**
     * signature check
     *
     * @param pubkeyList    : public key list
     * @param signatureList : signature list
     * @param msg           : original message
     * @param hashTypeEnum  : hash used for the public key fingerprints
     * @return : return the indexes that match
     */
    public HashSet<Integer> multiVerify(List<byte[]> pubkeyList, List<byte[]> signatureList, byte[] msg, HashTypeEnum hashTypeEnum) {
        // The lists need not be the same size. Signatures are matched to keys by fingerprint or by
        // recovery rather than by position, except in the single-key case.
        if (pubkeyList == null || pubkeyList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "pubkeyList is empty!");
        }

        if (signatureList == null || signatureList.isEmpty()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "signatureList is empty!");
        }

        if (ArrayUtils.isEmpty(msg))
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "msg is empty!");

        // Holds indexes into pubkeyList. Because it is a set, two signatures that match the same
        // key count once.
        HashSet<Integer> pubkeyMatchedIndex = new HashSet<>();

        //pubkeyMap maps the hex fingerprint of a pubkey to its [pubkey, index] entries
        HashMap<String, List<Pair<byte[], Integer>>> pubkeyMap = new HashMap<>();

        // With one key, only the first signature is checked, through decodeVerify. Later
        // signatures are ignored, and a malformed or unsupported one throws instead of leaving the
        // set empty.
        if (pubkeyList.size() == 1) {
            byte[] pubkey = pubkeyList.get(0);
            byte[] signature = signatureList.get(0);
            if (decodeVerify(pubkey, signature, msg)) {
                pubkeyMatchedIndex.add(0);
            }
        } else {
            for (int i = 0; i < pubkeyList.size(); i++) {
                byte[] pubkey = pubkeyList.get(i);
                Keypair keypair = new Keypair(pubkey);
                // The fingerprint input is the 2-byte key type followed by the pubkey id; for
                // example, a 64-byte id gives a 66-byte buffer.
                byte[] withAlgoPub = new byte[2+keypair.getPubkeyId().length];
                System.arraycopy(keypair.getType().toBytes(), 0, withAlgoPub, 0, 2);
                System.arraycopy(keypair.getPubkeyId(), 0, withAlgoPub, 2, keypair.getPubkeyId().length);
                byte[] pubkeyFp = CryptoUtils.getPubkeyFp(withAlgoPub, hashTypeEnum);

                int finalI = i;
                // A minimal Pair holding the key bytes and its position. getKey and getValue used
                // later resolve to getLeft and getRight, and setValue changes nothing.
                Pair pair = new Pair<byte[], Integer>() {
                    @Override
                    public byte[] getLeft() {
                        return pubkey;
                    }

                    @Override
                    public Integer getRight() {
                        return finalI;
                    }

                    @Override
                    public Integer setValue(Integer value) {
                        return null;
                    }
                };
                // Keys whose fingerprint hex strings are equal share one list in insertion order,
                // so duplicate keys are all kept as candidates.
                List<Pair<byte[], Integer>> list = null;
                if (pubkeyMap.containsKey(ByteUtils.toHexString(pubkeyFp))) {
                    list = pubkeyMap.get(ByteUtils.toHexString(pubkeyFp));
                } else {
                    list = new ArrayList<>();
                }
                list.add(pair);
                pubkeyMap.put(ByteUtils.toHexString(pubkeyFp), list);
            }

            for (int index = 0; index < signatureList.size(); index++) {
                byte[] signature = signatureList.get(index);
                // A 65-byte signature carries no fingerprint. The public key is recovered from it
                // and compared byte for byte with each listed key, and only the first equal index
                // is recorded.
                if (signature.length == 65){
                    // A new keyless signer is created for each such signature.
                    SignerBase signer = createSignerByAlgo(AlgoIdEnum.SIGNER_ECCK1_LOCAL_V0);
                    if (signer == null)
                        continue;
                    byte[] pubkeyRecovered = signer.recover(signature, msg);
                    if (pubkeyRecovered != null) {
                        for (int i = 0; i < pubkeyList.size(); i++) {
                            byte[] pubkey = pubkeyList.get(i);
                            if (Arrays.equals(pubkey,pubkeyRecovered)){
                                pubkeyMatchedIndex.add(i);
                                break;
                            }
                        }
                    }
                } else if (signature.length > 6) {
                    // Bytes 2 to 5 are read as the signer's fingerprint and looked up as hex, so a
                    // hit needs getPubkeyFp to give exactly those 4 bytes. For example, a 70-byte
                    // signature yields a 4-byte slice and an 8-character key. Signatures of 6
                    // bytes or fewer, other than 65, are skipped silently.
                    byte[] pubkeyfp = Arrays.copyOfRange(signature, 2, 6);
                    if (pubkeyMap.containsKey(ByteUtils.toHexString(pubkeyfp))) {
                        List<Pair<byte[],Integer>> list = pubkeyMap.get(ByteUtils.toHexString(pubkeyfp));
                        for (Pair<byte[],Integer> pair: list){
                            byte[] pubkey = pair.getKey();
                            Keypair keypair = new Keypair(pubkey);
                            // For each candidate key, the signature's own algorithm id picks the
                            // signer class. Exceptions thrown here are not caught and abort the
                            // whole call.
                            SignerBase signer = createSigner(AlgoIdEnum.valueOf(signature), keypair);
                            // A null signer stops trying the remaining candidates for this
                            // signature.
                            if (signer == null)
                                break;

                            // A verify that throws counts as a non-match, and the next candidate
                            // with the same fingerprint is tried. The first success records its
                            // index and ends the search for this signature.
                            try {
                                if (signer.verify(signature, msg)) {
                                    pubkeyMatchedIndex.add(pair.getValue());
                                    break;
                                }
                            } catch (Exception e) {
                                continue;
                            }
                        }
                    }
                }
            }
        }
        return pubkeyMatchedIndex;
    }

    /**
     * The algorithm comes from the caller and is not checked for null or UNKNOWN. A null id makes
     * the switch in getSignerFromAlgo throw inside the try, which is rethrown as OTHERS.
     */
    private SignerBase createSigner(final AlgoIdEnum algoIdEnum, final Keypair keypair) {
        try {
            Class clz = getSignerFromAlgo(algoIdEnum);
            return (SignerBase) ReflectionUtil.newInstance(clz, keypair);
        } catch (Exception e) {
            throw new MychainSdkException(ErrorCode.OTHERS, ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Maps the cipher ids that have an envelope counterpart. Every other id, whether listed or
     * not, gives null, so the callers raise OTHERS.
     */
    private AlgoIdEnum cipher2Envelope(final AlgoIdEnum cipherId) {
        AlgoIdEnum envelopeId = null;
        switch (cipherId) {
            case PKEY_KDF_ECCK1_LOCAL_V1:
                envelopeId = AlgoIdEnum.ENVELOPE_ECCK1_LOCAL_V1;
                break;
            case PKEY_CIPHER_RSA_OAEP_LOCAL_V0:
                envelopeId = AlgoIdEnum.ENVELOPE_RSA_LOCAL_SGX;
                break;
            case PKEY_CIPHER_ECCK1_LOCAL_V1:
            case PKEY_CIPHER_SM2_LOCAL_V1:
            default:
                envelopeId = null;
                break;

        }

        return envelopeId;
    }

    /**
     * Signer table; ids without an entry give null. The V0 secp256k1 entry is the only one
     * createSignerByAlgo accepts.
     */
    private Class getSignerFromAlgo(final AlgoIdEnum algoId) {
        Class signerType = null;
        switch (algoId) {
            case SIGNER_ECCK1_LOCAL_V0:
                signerType = EccK1KeypairV0.class;
                break;
            case SIGNER_SM2_LOCAL_V1:
                signerType = SM2SignerV1.class;
                break;
            case SIGNER_RSA_LOCAL_V1:
                signerType = RsaSignerV1.class;
                break;
            case SIGNER_ECCR1_LOCAL_V1:
                signerType = EccR1SignerV1.class;
                break;
            case SIGNER_ED25519_LOCAL_V1:
                signerType = Ed25519SignerV1.class;
                break;
            case UNKNOWN:
            default:
                signerType = null;
                break;
        }

        return signerType;
    }

    /**
     * Symmetric cipher table with two entries; every other id gives null.
     */
    private Class getCipherFromAlgo(final AlgoIdEnum algoId) {
        Class cipherType = null;
        switch (algoId) {
            case CIPHER_AES_GCM_LOCAL_V1:
                cipherType = AesGcmCipherV1.class;
                break;
            case CIPHER_SM4_CBC_LOCAL_V1:
                cipherType = SM4CbcPkeyCipherV1.class;
                break;
            case UNKNOWN:
            default:
                cipherType = null;
                break;
        }

        return cipherType;
    }

    /**
     * PKEY_CIPHER_ECCK1_LOCAL_V1 is listed but maps to no class, the same result as the default
     * branch.
     */
    private Class getPkeyCipherFromAlgo(final AlgoIdEnum algoId) {
        Class pkeyType = null;
        switch (algoId) {
            case PKEY_KDF_ECCK1_LOCAL_V1:
                pkeyType = EccK1KDFV1.class;
                break;
            case PKEY_CIPHER_ECCK1_LOCAL_V1:
                pkeyType = null;
                break;
            case PKEY_CIPHER_RSA_OAEP_LOCAL_V0:
                pkeyType = RSAPkeyCipherV0.class;
                break;
            case PKEY_CIPHER_RSA_OAEP_LOCAL_V1:
                pkeyType = RSAPkeyCipherV1.class;
                break;
            case PKEY_CIPHER_ECCR1_LOCAL_V1:
                pkeyType = EccR1PkeyCipherV1.class;
                break;
            case PKEY_CIPHER_SM2_LOCAL_V1:
                pkeyType = SM2PkeyCipherV1.class;
                break;
            default:
                pkeyType = null;
                break;
        }

        return pkeyType;
    }

    /**
     * Seven envelope ids have classes; UNKNOWN and every other id give null.
     */
    private Class getEnvelopeFromAlgo(final AlgoIdEnum algoId) {
        Class envelopeType = null;
        switch (algoId) {
            case ENVELOPE_RSA_LOCAL_SGX:
                envelopeType = RSAEnvelopeSGX.class;
                break;
            case ENVELOPE_RSA_LOCAL_V1:
                envelopeType = RSAEnvelopeV1.class;
                break;
            case ENVELOPE_ECCR1_LOCAL_V1:
                envelopeType = EccR1EnvelopeV1.class;
                break;
            case ENVELOPE_ECCK1_LOCAL_V1:
                envelopeType = EccK1EnvelopeV1.class;
                break;
            case ENVELOPE_ECCK1_LOCAL_SGX:
                envelopeType = EccK1EnvelopeSGX.class;
                break;
            case ENVELOPE_SM2_LOCAL_V1:
                envelopeType = SM2EnvelopeV1.class;
                break;
            case ENVELOPE_SM2_LOCAL_SGX:
                envelopeType = SM2EnvelopSGX.class;
                break;
            case UNKNOWN:
            default:
                envelopeType = null;
                break;
        }

        return envelopeType;
    }
}
