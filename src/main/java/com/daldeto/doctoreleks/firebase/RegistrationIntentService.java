package com.daldeto.doctoreleks.firebase;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.daldeto.doctoreleks.utils.Prefs;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Takes the push token of this install and saves it, so the menu request can send it as DeviceID.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        // The name is used for the IntentService worker thread, where onHandleIntent runs.
        super(RegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getToken returns null while the token is still being generated. Nothing is stored then,
        // and the token saved earlier stays.
        String token = FirebaseInstanceId.getInstance().getToken();
        if (!TextUtils.isEmpty(token)) {
            Prefs.setStringProperty(Notificator.DEVICE_TOKEN, token);
        }
    }
}
