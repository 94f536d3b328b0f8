/*
 * Decrypts a Base64 string with AES in CBC mode under a fixed 32-byte key and returns the
 * plaintext decoded as UTF-8. Setup and decryption failures reach the caller as the declared
 * exceptions.
 */
package com.rendanix.dautomallbuycontract.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 로그인 QR 코드의 암호문을 푼다. AES-256 CBC, PKCS5 패딩, IV는 키의 앞 16바이트.
 * Base64 텍스트를 받아 UTF-8 평문(딜러는 "U" + 사용자 코드)을 돌려준다.
 */
public class AES256Chiper {

    static final String secretKey = "dautomall-qr-login-key-256bit-00";   // 32 bytes = AES-256

    public static String AES_Decode(String str) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        // The key's byte length picks the AES variant: 32 bytes gives AES-256, and init rejects
        // lengths other than 16, 24 or 32 with InvalidKeyException.
        byte[] keyData = secretKey.getBytes("UTF-8");
        SecretKeySpec secureKey = new SecretKeySpec(keyData, "AES");
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // CBC needs an IV of exactly one 16-byte block; init throws
        // InvalidAlgorithmParameterException for any other length.
        c.init(Cipher.DECRYPT_MODE, secureKey, new IvParameterSpec(secretKey.substring(0, 16).getBytes("UTF-8")));

        byte[] byteStr = Base64.decode(str.getBytes("UTF-8"), Base64.DEFAULT);
        // doFinal strips the PKCS5 padding and throws BadPaddingException when the data was not
        // encrypted under this key and IV. Base64 input with line breaks still decodes under
        // DEFAULT.
        return new String(c.doFinal(byteStr), "UTF-8");
    }
}
