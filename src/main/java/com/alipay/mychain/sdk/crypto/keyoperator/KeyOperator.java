package com.alipay.mychain.sdk.crypto.keyoperator;

import com.alipay.mychain.sdk.crypto.keypair.KeyTypeEnum;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;

/**
 * Generates and loads key pairs.
 */
public interface KeyOperator {

    /**
     * generate a fresh key pair of the given type
     *
     * @param type key type
     * @return public and private key
     */
    Keypair generate(KeyTypeEnum type);

    /**
     * load a private key file
     *
     * @param key      the key file content
     * @param password the password the key is encrypted with
     * @return public and private key
     */
    Keypair load(byte[] key, String password);
}
