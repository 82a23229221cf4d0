/*
 * Dagger module whose provider methods each return a new object on every request: the
 * AndroidKeyStore KeyStore, an AES KeyGenerator backed by that store, an AES/CBC/PKCS7 Cipher and
 * a new fingerprint dialog. library = true keeps Dagger 1 from flagging providers that
 * LoginMActivity does not inject.
 */
package com.daldeto.doctoreleks.fingerprint;

import android.security.keystore.KeyProperties;

import com.daldeto.doctoreleks.activity.LoginMActivity;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the Android keystore objects and the dialog that LoginMActivity's fingerprint sign-in
 * uses.
 */
@Module(injects = LoginMActivity.class, library = true)
public class FingerprintModule {

    @Provides
    public KeyStore providesKeystore() {
        try {
            // The returned KeyStore still needs load(null) before any key can be read from it.
            return KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            // Wrapped in a RuntimeException, so a missing provider surfaces when the object graph
            // injects.
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
    }

    @Provides
    public KeyGenerator providesKeyGenerator() {
        try {
            return KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
    }

    @Provides
    public Cipher providesCipher() {
        try {
            // Builds the transformation AES/CBC/PKCS7Padding, which the keystore key must be
            // created to allow.
            return Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }
    }

    @Provides
    public FingerprintAuthenticationDialogFragment providesAuthenticationDialogFragment() {
        return new FingerprintAuthenticationDialogFragment();
    }
}
