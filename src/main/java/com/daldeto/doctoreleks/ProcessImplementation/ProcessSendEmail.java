/*
 * Builds an ACTION_SENDTO intent with a mailto: URI made of the first parameter's value and passes
 * it to BaseStartIntent.startIntent along with the url error string.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.manager.BaseStartIntent;
import com.daldeto.doctoreleks.model.RequestParameter;

/**
 * Opens the mail app with a message to the first parameter's value.
 */
public class ProcessSendEmail extends BaseStartIntent implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        RequestParameter requestParameter = getFirstParameter(parameters);
        // SENDTO with a mailto: URI narrows the handlers to mail apps; the value is appended as
        // is.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + requestParameter.value));

        startIntent(activity, intent, activity.getString(R.string.url_error_message));
    }
}
