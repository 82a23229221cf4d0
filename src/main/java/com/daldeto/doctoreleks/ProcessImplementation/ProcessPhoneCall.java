/*
 * Builds an ACTION_DIAL intent from a tel: URI made of the first parameter's value and hands it to
 * BaseStartIntent.startIntent together with the incorrect-phone-number string.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.manager.BaseStartIntent;
import com.daldeto.doctoreleks.model.RequestParameter;

/**
 * Opens the dialler with the first parameter's value as the number.
 */
public class ProcessPhoneCall extends BaseStartIntent implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        RequestParameter requestParameter = getFirstParameter(parameters);
        // ACTION_DIAL only fills in the dialler and the user still presses call, so no call
        // permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + requestParameter.value));

        startIntent(activity, intent, activity.getString(R.string.incorrect_phone_number));
    }
}
