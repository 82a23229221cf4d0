/*
 * Starts a Skype call to the value of the first request parameter, using a view intent aimed at
 * the Skype app. The call goes through startIntent with a Skype error message.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.manager.BaseStartIntent;
import com.daldeto.doctoreleks.model.RequestParameter;

public class ProcessSkypeCall extends BaseStartIntent implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        RequestParameter requestParameter = getFirstParameter(parameters);
        // A value of user1 gives the uri skype:user1?call.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("skype:" + requestParameter.value + "?call"));
        // Naming the component sends the intent only to this Skype activity rather than to any app
        // that handles the scheme.
        intent.setComponent(new ComponentName("com.skype.raider", "com.skype.raider.Main"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startIntent(activity, intent, activity.getString(R.string.skype_error_message));
    }
}
