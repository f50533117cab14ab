/*
 * Encrypts a string with an RSA public key held as Base64 X.509 text and returns the ciphertext as
 * URL-encoded Base64, ready to append as a URL parameter.
 */
package com.alvavia.cointrade.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加密工具类（百度内容联盟地址参数加密）
 */
public class RSAUtils {

    /**
     * 内容合作方提供的RSA公钥（X.509，Base64）。此处为本地测试密钥，上线前换成合作方下发的公钥。
     */
    public static String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDLOHUT5UyJYHl/eZmpU4PMylmQtSziOj1i+H9f66jKDhSZyV/jfiNSAuYJ9uoce+gfvAA/7opvB1Q/lqCNH5kaSDJpfU3f8NTWLiU9IjJ1/j1xOGjll4dy5zhoIGQif73JLgrL9unIAiLNjw0Rj8wSirT/vbJbKIvuDCQDV4ZJlwIDAQAB";

    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /**
     * 使用公钥加密字符串，返回 Base64 并经过 URL 编码的结果（可直接拼到网址参数里），失败返回 ""
     */
    public static String getRSAStrFromPublicKey(String plainStr) {
        if (plainStr == null) {
            plainStr = "";
        }
        try {
            // The key is decoded on every call, so assigning a new value to PUBLIC_KEY takes
            // effect on the next encryption.
            byte[] keyBytes = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Cipher cipher = Cipher.getInstance(RSA_TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(plainStr.getBytes("UTF-8"));
            // NO_WRAP keeps the Base64 on a single line, and URL encoding then escapes its '+',
            // '/' and '=' characters.
            String base64Str = Base64.encodeToString(encrypted, Base64.NO_WRAP);
            return URLEncoder.encode(base64Str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
