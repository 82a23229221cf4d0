/*
 * Runs one fingerprint scan each time the dialog is resumed: onResume starts
 * FingerprintManager.authenticate with the crypto object set beforehand and a fresh
 * CancellationSignal, and onPause cancels it. Errors, hints and failed matches are written into
 * the status text, while a match dismisses the dialog and calls onPurchased on the hosting
 * LoginMActivity. setCryptoObject has to be called before the dialog is shown.
 */
package com.daldeto.doctoreleks.fingerprint;

import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.activity.LoginMActivity;

/**
 * Asks for a fingerprint and signs in through LoginMActivity once it is recognised.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialogFragment extends DialogFragment {

    private FingerprintManager.CryptoObject mCryptoObject;
    private CancellationSignal mCancellationSignal;
    private TextView mStatus;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint_dialog, container, false);
        mStatus = (TextView) view.findViewById(R.id.fingerprint_status);
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled signal cannot be reused, so each resume gets a new one.
        mCancellationSignal = new CancellationSignal();
        FingerprintManager manager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        // With a null handler the callbacks arrive on the main looper, which lets them set mStatus
        // directly; flags must be 0.
        manager.authenticate(mCryptoObject, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                mStatus.setText(errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                mStatus.setText(helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                // The finger was read but not matched; the sensor keeps listening afterwards.
                mStatus.setText(R.string.fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                dismiss();
                ((LoginMActivity) getActivity()).onPurchased();
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null after a pause, so a second pause without a resume in between does nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
