/*
 * Signs and verifies messages with Ed25519 through BouncyCastle, and wraps each raw signature with
 * a two-byte algorithm id and a four-byte public key fingerprint. The constructor copies the key
 * bytes out of a Keypair and derives the public key from the private seed when only the seed is
 * given. sign needs a private key and verify needs a public key. Each call builds its own
 * BouncyCastle signer, so no signing state carries over between calls.
 */
package com.alipay.mychain.sdk.crypto.signer;

import com.alipay.mychain.sdk.crypto.AlgoIdEnum;
import com.alipay.mychain.sdk.crypto.CryptoUtils;
import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;
import com.alipay.mychain.sdk.errorcode.ErrorCode;
import com.alipay.mychain.sdk.exception.MychainSdkException;

import java.util.Arrays;

import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * Ed25519 signer. Keys are the 32-byte public key and the 32-byte private seed. A signature is
 * algoId(2) | pubkey fingerprint(4) | the 64-byte Ed25519 signature.
 */
public class Ed25519SignerV1 implements SignerBase {

    /**
     * Length the private seed must have; the constructor rejects any other non-empty length.
     */
    private static final int KEY_LEN = 32;

    /**
     * Length of a bare Ed25519 signature, so a wrapped one is 6 + 64 = 70 bytes.
     */
    private static final int RAW_SIGNATURE_LEN = 64;

    private byte[] privateKey;

    private byte[] publicKey;

    public Ed25519SignerV1(Keypair keypair) {
        if (keypair == null) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "keypair is null!");
        }
        if (keypair.getType() != KeyTypeEnum.KEY_ED25519_PKCS8) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "invalid key type!");
        }
        // Either key may be empty; with neither, both fields stay null and the instance can
        // neither sign nor verify.
        byte[] pubKey = keypair.getPubkeyId();
        byte[] priKey = keypair.getPrivkeyId();
        if (!ArrayUtils.isEmpty(pubKey)) {
            // A given public key is kept as it is and is not checked against the seed or for
            // length.
            publicKey = ArrayUtils.clone(pubKey);
        }
        if (!ArrayUtils.isEmpty(priKey)) {
            if (priKey.length != KEY_LEN) {
                throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                        "need private key size 32 but " + priKey.length);
            }
            privateKey = ArrayUtils.clone(priKey);
            if (ArrayUtils.isEmpty(pubKey)) {
                // The public key is derived from the 32-byte seed only when the keypair brought
                // none.
                publicKey = new Ed25519PrivateKeyParameters(privateKey, 0).generatePublicKey().getEncoded();
            }
        }
    }

    @Override
    public AlgoIdEnum getAlgo() {
        return AlgoIdEnum.SIGNER_ED25519_LOCAL_V1;
    }

    @Override
    public boolean isSigner() {
        return !ArrayUtils.isEmpty(privateKey);
    }

    @Override
    public boolean isVerifier() {
        return !ArrayUtils.isEmpty(publicKey);
    }

    @Override
    public byte[] sign(byte[] message) {
        if (ArrayUtils.isEmpty(message)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "message is empty!");
        }
        if (!isSigner()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PRIVATE_KEY, "no private key");
        }
        Ed25519Signer signer = new Ed25519Signer();
        signer.init(true, new Ed25519PrivateKeyParameters(privateKey, 0));
        signer.update(message, 0, message.length);
        byte[] rawSig = signer.generateSignature();

        // Layout is bytes 0-1 algo id, 2-5 fingerprint, 6 onward the raw signature, so for Ed25519
        // it is 2 + 4 + 64 = 70 bytes.
        byte[] sig = new byte[6 + rawSig.length];
        System.arraycopy(getAlgo().toBytes(), 0, sig, 0, 2);
        // The fingerprint is taken over the key type bytes followed by the public key, not over
        // the bare key.
        byte[] withTypePub = ArrayUtils.addAll(KeyTypeEnum.KEY_ED25519_PKCS8.toBytes(), publicKey);
        System.arraycopy(CryptoUtils.getPubkeyFp(withTypePub), 0, sig, 2, 4);
        System.arraycopy(rawSig, 0, sig, 6, rawSig.length);
        return sig;
    }

    @Override
    public boolean verify(byte[] signature, byte[] message) {
        if (!isVerifier()) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PUBLIC_KEY, "no public key");
        }
        if (ArrayUtils.isEmpty(message)) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER, "message is empty!");
        }
        // A short or empty array is rejected here with its size, before the algo id is read; a
        // mismatched algo id throws rather than returning false.
        if (ArrayUtils.isEmpty(signature) || signature.length != 6 + RAW_SIGNATURE_LEN) {
            throw new MychainSdkException(ErrorCode.SDK_INVALID_PARAMETER,
                    "need signature size 70 but " + (ArrayUtils.isEmpty(signature) ? 0 : signature.length));
        }
        if (AlgoIdEnum.valueOf(signature) != getAlgo()) {
            throw new MychainSdkException(ErrorCode.SDK_SIGN_TOOL_VERIFY_ERROR, "algo no match");
        }
        Ed25519Signer verifier = new Ed25519Signer();
        verifier.init(false, new Ed25519PublicKeyParameters(publicKey, 0));
        verifier.update(message, 0, message.length);
        // Only the 64 bytes from offset 6 go to Ed25519, and a signature that fails the check
        // returns false.
        return verifier.verifySignature(Arrays.copyOfRange(signature, 6, signature.length));
    }

    @Override
    public byte[] recover(byte[] signature, byte[] message) {
        return new byte[0];
    }
}
