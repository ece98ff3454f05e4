/*
 * Encrypts deposit data for a confidential contract, or returns it unchanged when either key is
 * empty. The String overload encodes the text as UTF-8 and hands it to the byte overload. The byte
 * overload derives a user key from the secret key and a fixed salt, then seals the data under the
 * TEE public key. The String overload Base64-encodes the sealed bytes before returning them.
 */
package com.evrifen.mychain.baas.tool.utils;

import com.alipay.mychain.sdk.api.utils.ConfidentialUtil;
import com.alipay.mychain.sdk.crypto.envelope.EccK1EnvelopeSGX;
import com.alipay.mychain.sdk.crypto.keypair.Keypair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 秘密合约机密存证数据加密工具类
 *
 */
public class ConfidentialDepositUtils {

    /**
     * The salt is fixed, so the same secretKey always yields the same user key.
     */
    private static final String DEFAULT_SALT = "DefaultSalt";

    /**
     * 机密存证内容加密
     * 1. 使用共识key和default salt，生成用户key
     * 2. 秘密合约公钥初始化EccK1EnvelopeSGX ENVELOP，并使用用户KEY进行业务数据加密
     * 3. 返回数据base64之后的结果字符串
     * @param depositData
     * @param teePubKey
     * @param secretKey
     * @return
     * @throws UnsupportedEncodingException
     */
    public static String confidentialDepositContent(String depositData, String teePubKey,
                                                    String secretKey) throws UnsupportedEncodingException {

        // With an empty key the plain text comes back as is, without Base64, so callers cannot
        // tell from the result alone whether it was sealed.
        if (StringUtils.isEmpty(teePubKey) || StringUtils.isEmpty(secretKey)) {
            return depositData;
        }

        // The bytes are taken as UTF-8 so the sealed content does not depend on the platform
        // charset.
        byte[] confidentialDatas = confidentialDepositContent(depositData.getBytes("utf-8"), teePubKey, secretKey);

        return Base64.getEncoder().encodeToString(confidentialDatas);
    }

    /**
     * 机密存证内容加密
     * 1. 使用共识key和default salt，生成用户key
     * 2. 秘密合约公钥初始化EccK1EnvelopeSGX ENVELOP，并使用用户KEY进行业务数据加密
     * 3. 返回加密数据
     * @param depositData
     * @param teePubKey
     * @param secretKey
     * @return
     */
    public static byte[] confidentialDepositContent(byte[] depositData, String teePubKey,
                                                    String secretKey) {

        // This check repeats the String overload's rule for callers that use the byte overload
        // directly.
        if (StringUtils.isEmpty(teePubKey) || StringUtils.isEmpty(secretKey)) {
            return depositData;
        }

        byte[] userKey = ConfidentialUtil.keyGenerate(secretKey, DEFAULT_SALT.getBytes());

        EccK1EnvelopeSGX eccK1EnvelopeSGX = new EccK1EnvelopeSGX();
        // teePubKey must be Base64 text; it is decoded to raw bytes before being wrapped in a
        // Keypair.
        Keypair keyPair = new Keypair(Base64.getDecoder().decode(teePubKey));

        // The envelope is given a list that holds exactly one public key, the TEE key.
        List<Keypair> keyPairs = new ArrayList<>();
        keyPairs.add(keyPair);
        eccK1EnvelopeSGX.setPubkeyList(keyPairs);

        return eccK1EnvelopeSGX.envelopeSeal(depositData, userKey);
    }
}
