/*
 * Handles a process request by closing the calling activity; the request parameters are not read.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;

import com.daldeto.doctoreleks.model.RequestParameter;

public class ProcessBack implements ProcessInterface {
    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        activity.finish();
    }
}
