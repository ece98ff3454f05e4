package com.alipay.mychain.sdk.api.utils;

import com.alipay.mychain.sdk.crypto.hash.HashFactory;
import com.alipay.mychain.sdk.crypto.hash.HashTypeEnum;
import com.alipay.mychain.sdk.domain.account.Identity;

import java.nio.charset.StandardCharsets;

/**
 * Helpers for callers of the SDK API.
 */
public class Utils {

    /**
     * Identity of an account or contract name: the hash of the name's UTF-8 bytes under the
     * current default hash type.
     *
     * @param name account or contract name
     * @return the name's Identity
     */
    public static Identity getIdentityByName(String name) {
        // Reads the HashFactory default on every call, so changing that setting changes the
        // identity returned for the same name.
        return getIdentityByName(name, HashFactory.getHashTypeEnum());
    }

    /**
     * Identity of an account or contract name: the hash of the name's UTF-8 bytes under the given
     * hash type. The same name gives different identities under SHA256 and SM3.
     *
     * @param name         account or contract name
     * @param hashTypeEnum hash algorithm
     * @return the name's Identity
     */
    public static Identity getIdentityByName(String name, HashTypeEnum hashTypeEnum) {
        // The name is hashed as UTF-8 bytes, so names that differ in any character give different
        // identities.
        byte[] hash = HashFactory.getHash(hashTypeEnum).hash(name.getBytes(StandardCharsets.UTF_8));
        return new Identity(hash);
    }
}
