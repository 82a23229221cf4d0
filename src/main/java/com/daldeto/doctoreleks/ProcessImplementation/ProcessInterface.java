/*
 * Declares the single action each process handler runs against an activity and its request
 * parameters.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;

import com.daldeto.doctoreleks.model.RequestParameter;

public interface ProcessInterface {
	public void execute(Activity activity, RequestParameter[] parameters);
}
