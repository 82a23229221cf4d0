/*
 * Launches an external activity from an Intent, showing the given error text as a long toast when
 * no installed activity can handle it; getFirstParameter picks the first request parameter.
 */
package com.daldeto.doctoreleks.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.daldeto.doctoreleks.model.RequestParameter;

import java.util.List;

public class BaseStartIntent {

    /**
     * True when at least one activity in the default category matches the intent.
     */
    private boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    public void startIntent(Context context, Intent intent, String errorMessage) {
        // Both checks must pass before startActivity is called, which would otherwise throw
        // ActivityNotFoundException when there is no handler.
        if (isIntentAvailable(context, intent) && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null for a null or empty array.
     */
    public RequestParameter getFirstParameter(RequestParameter[] parameters) {
        RequestParameter firstParameter = null;
        if (parameters != null && parameters.length > 0) {
            firstParameter = parameters[0];
        }
        return firstParameter;
    }
}
