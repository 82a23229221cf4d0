/*
 * Shows a yes/no alert whose text is the value of the parameter named message, and runs the stored
 * Runnable when yes is tapped; no only closes the dialog.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.daldeto.doctoreleks.model.RequestParameter;

/**
 * Asks the user to confirm a message and runs the callback only on yes.
 */
public class ProcessConfirmation implements ProcessInterface {

	public Runnable Func = null;

	public ProcessConfirmation(Runnable Func)
	{
		this.Func = Func;
	}

	@Override
	public void execute(Activity activity, RequestParameter[] parameters)
	{
		// Stays empty when no parameter is named message; the first match wins.
		String message = "";
		for (RequestParameter param : parameters)
		{
			if (param.name.equals("message"))
			{
				message = param.value;
				break;
			}
		}
		new AlertDialog.Builder(activity)
			.setTitle("")
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A null Func makes yes behave like no.
					if (Func != null)
					{
						Func.run();
					}
				}
			})
			.setNegativeButton(android.R.string.no, null)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}
}
