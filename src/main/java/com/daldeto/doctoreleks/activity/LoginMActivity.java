/*
 * Adds fingerprint login to LoginActivity. On create, and only on API 23+ with one specific app
 * name, it injects a KeyStore, KeyGenerator, Cipher and dialog fragment. It then generates an
 * authentication-bound key. Any failure, or any other platform or app, hides the fingerprint
 * controls. A touch-ID click initializes the cipher with that key and shows the fragment with it.
 * onPurchased logs in with credentials read from "LoginPreferences" through the inherited
 * LoginUserTask.
 */
package com.daldeto.doctoreleks.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.daldeto.doctoreleks.AppApplication;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.fingerprint.FingerprintAuthenticationDialogFragment;
import com.daldeto.doctoreleks.security.SecurityProvider;
import com.daldeto.doctoreleks.utils.NetworkStateHelper;
import com.daldeto.doctoreleks.utils.Utils;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.inject.Inject;

public class LoginMActivity extends LoginActivity {
	@Inject
	KeyStore mKeyStore;
	@Inject
    KeyGenerator mKeyGenerator;
	@Inject
    Cipher mCipher;
	@Inject
    FingerprintAuthenticationDialogFragment mFragment;
	private static final String KEY_NAME = "my_key";

	public static void start(Context callingActivity, boolean clearForm) {
		Intent intent = new Intent(callingActivity, LoginMActivity.class);
		intent.putExtra("clear_form", clearForm);
		callingActivity.startActivity(intent);
	}
	
	public void onPurchased() {
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("LoginPreferences", Context.MODE_PRIVATE);
        String userName = sharedPreferences.getString("user_name", "");
        // The stored password is decrypted here. decryptOrNull may yield null, which the isEmpty
        // check below treats like a missing password.
        String password = SecurityProvider.getEncryption().decryptOrNull(sharedPreferences.getString("password", ""));
        if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
        	Utils.toaster("Please login and add ability to use fingerprint in app settings");
        }else{
	        // These checks repeat the manual login path, so they can still toast if stored values
	        // are empty.
	        if(isCorrectUserName(userName) && isCorrectUserPassword(password)){
	            final NetworkStateHelper helper = new NetworkStateHelper(LoginMActivity.this);
	            if (helper.isConnectionAvailable()) {
	            	new LoginActivity.LoginUserTask().execute(userName, password);
	
	            } else {
	            	Toast.makeText(LoginMActivity.this, LoginMActivity.this.getString(R.string.network_error), Toast.LENGTH_LONG).show();
	            }
	
	        }  
        }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run first: the parent sets the layout and builds the controls that findViewById
		// below relies on.
		super.onCreate(savedInstanceState);
	
		findViewById(R.id.lt_touch_id).setVisibility(View.VISIBLE);
	
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getString(R.string.app_name).equals("Dobrobut")) {
			try{
	            ((AppApplication)getApplication()).inject(this);
	            // Any injection or key-generation failure, including the RuntimeException from
	            // createKey, is caught here and hides the fingerprint controls.
	            createKey();
			}catch(Exception ex){
				doHideFingerprintControls(ex.getMessage());
			}
		} else {
			doHideFingerprintControls("Not Compatible version of OS");
		}
	}
	
	private void doHideFingerprintControls(String ex){
		System.out.println(ex);
		Button touchIdButton = (Button) findViewById(R.id.btn_touch_id);
		ImageView tId = (ImageView) findViewById(R.id.img_touch_text);
		// INVISIBLE keeps the layout space, so the rest of the form does not shift.
		touchIdButton.setVisibility(View.INVISIBLE);
		tId.setVisibility(View.INVISIBLE);
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void doLoginWithTouchId(){
		// When the controls were not hidden, injection succeeded, so mFragment and mCipher are set
		// here.
		if (initCipher()) {
			// The CryptoObject wraps the cipher, so the dialog can unlock the key's use through a
			// fingerprint.
			mFragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
			mFragment.show(getFragmentManager(), "touchFragment");
		} else {
			Utils.toaster("Generated key is empty!");
		}
     }
	
	@TargetApi(Build.VERSION_CODES.M)
    private boolean initCipher() {
        try {
            // load(null) initializes a key store that has no file to read.
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            // If the key is missing, getKey returns null and init throws InvalidKeyException,
            // which ends in false.
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            return false;
        }
    }
	
	@TargetApi(Build.VERSION_CODES.M)
    public void createKey() {
        try {
            // Each onCreate generates a key under the same alias, replacing any earlier one.
            mKeyStore.load(null);

            mKeyGenerator.init(new
                    KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            // Wrapped as unchecked so onCreate's catch block handles it and hides the fingerprint
            // controls.
            throw new RuntimeException(exc);
        }
    }
}
