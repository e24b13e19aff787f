package com.meltezo.adv2.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * desription 配置下发的 RSA 公钥解密（RSA/ECB/PKCS1Padding，分块，Base64 文本）
 */
public class RSAUtils {
    public static final String DEFAULT_RSA_PUBLIC_KEY_BASE64 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDp7z7saNxMfBlkp0holbZYptasIOqG/ew1DomMfnMOsEM0txEqfyH0gnz1JeE7opIB4Ff6pUSEbuVk21VvSPx5Ub+V+Obog45tguopYJjLjAPQcOG2AFxmpM5QyOjkCqkuSBTqo8shNyTH9jc+o7i4hXHvRPQ8RHSuvQSK1SXQVwIDAQAB";

    /**
     * The basic Base64 decoder rejects line breaks, so both inputs must be unwrapped text.
     */
    public static String decryptByPublicKeyFormBase64(String data, String publicKey) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] bytes = Base64.getDecoder().decode(data);
        // Block size in bytes from the modulus. For example, a 1024-bit modulus gives (1024 + 7) /
        // 8 = 128, so 256 bytes of ciphertext decrypt as two blocks.
        int block = (key.getModulus().bitLength() + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk is decrypted on its own and the plaintexts are concatenated. A length that is
        // not a multiple of the block size leaves a short last chunk, which doFinal rejects.
        for (int i = 0; i < bytes.length; i += block) {
            out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
