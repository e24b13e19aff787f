package com.meltezo.adv2.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * desription 配置下发的 DES 解密（DES/ECB/PKCS5Padding，Base64 文本）
 */
public class DesUtils {
    private static final String KEY = "m3ltez0k";

    /**
     * Expects Base64 text. DESKeySpec uses the first 8 key bytes. A wrong key or corrupt data
     * throws, usually BadPaddingException.
     */
    public static String decrypt(String data) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }
}
