/*
 * Opens MapActivity with the value of the parameter that BaseStartIntent's getFirstParameter picks
 * from the request.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;

import com.daldeto.doctoreleks.activity.MapActivity;
import com.daldeto.doctoreleks.manager.BaseStartIntent;
import com.daldeto.doctoreleks.model.RequestParameter;

public class ProcessOpenMap extends BaseStartIntent implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        RequestParameter requestParameter = getFirstParameter(parameters);
        MapActivity.start(activity, requestParameter.value);
    }
}
