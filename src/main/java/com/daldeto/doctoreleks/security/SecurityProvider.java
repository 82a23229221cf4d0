/*
 * Lazily builds one shared SimpleEncryption from a fixed key phrase and hands it out under the
 * class lock.
 */
package com.daldeto.doctoreleks.security;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

public class SecurityProvider {
    private static SimpleEncryption sEncryption;

    public static synchronized SimpleEncryption getEncryption() {
        if (sEncryption == null) {
            try {
                // If the constructor throws, the error is dropped and null is returned, and the
                // next call tries to build it again.
                sEncryption = new SimpleEncryption("ENCRYPTION_KEY_PLACEHOLDER");
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeySpecException | InvalidKeyException e) {
            }
        }

        return sEncryption;
    }
}
