/*
 * Encrypts bytes under an RSA public key given as base64 X.509 text, and turns binary output into
 * URL-safe base64 text that has no line breaks.
 */
package com.tencent.visualchecker.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class Crypto {

    /**
     * RSA with PKCS#1 padding under a base64 X.509 public key.
     */
    public static byte[] encryptByPublicKey(byte[] data, String base64Key) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(spec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding caps the input at the key's byte length minus 11, for example 245
        // bytes under a 2048-bit key; longer data makes doFinal throw.
        return cipher.doFinal(data);
    }

    /**
     * URL-safe base64 on one line.
     */
    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
