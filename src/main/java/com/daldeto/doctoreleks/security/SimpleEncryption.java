/*
 * Encrypts and decrypts strings with a DES key derived from a key phrase, turning ciphertext into
 * Base64 text and back. Both directions reuse one Cipher, which is re-initialised before each
 * operation, and any failure is reported as null instead of an exception.
 */
package com.daldeto.doctoreleks.security;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SimpleEncryption {

    private final SecretKey mSecretKey;
    private final Cipher mCipher;

    public SimpleEncryption(String keyPhrase) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException, InvalidKeyException {
        // DESKeySpec uses the first 8 bytes of the UTF-8 phrase, and a phrase shorter than 8 bytes
        // makes it throw InvalidKeyException.
        DESKeySpec keySpec = new DESKeySpec(keyPhrase.getBytes("UTF8"));
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        mSecretKey = keyFactory.generateSecret(keySpec);
        // Only the algorithm is named, so mode and padding come from the provider default.
        mCipher = Cipher.getInstance("DES");
    }

    public String encryptOrNull(String toEncrypt) {
        String result = null;
        if (!TextUtils.isEmpty(toEncrypt)) {
            try {
            byte[] clearText = toEncrypt.getBytes("UTF8");
                mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
                // Base64.DEFAULT inserts line breaks into the output, and the matching decode in
                // decryptOrNull skips them.
                result = Base64.encodeToString(mCipher.doFinal(clearText), Base64.DEFAULT);
            } catch (UnsupportedEncodingException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            }
        }
        return result;
    }

    public String decryptOrNull(String toDecrypt) {
        String result = null;
        if (!TextUtils.isEmpty(toDecrypt)) {
            try {
                // Base64.decode throws IllegalArgumentException on malformed input, which is why
                // that exception is caught below.
                byte[] encryptedData = Base64.decode(toDecrypt, Base64.DEFAULT);
                mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
                byte[] clearText = mCipher.doFinal(encryptedData);
                result = new String(clearText, "UTF8");
            } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | IllegalArgumentException e) {
            }
        }
        return result;
    }
}
