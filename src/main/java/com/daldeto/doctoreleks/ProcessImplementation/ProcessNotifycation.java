/*
 * Shows a one-button alert with the message parameter's text and runs a stored callback when the
 * button is pressed.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.daldeto.doctoreleks.model.RequestParameter;

public class ProcessNotifycation implements ProcessInterface {
	
	/**
	 * May be null, in which case pressing the button only closes the dialog.
	 */
	public Runnable Func = null;
	
	
	public 	ProcessNotifycation(Runnable Func)
	{
		this.Func = Func;		
	}
	
	
	@Override
	public void execute(Activity activity, RequestParameter[] parameters)
	{
		String message = "";
			// The name must match message exactly; the first match wins, and with no match the
			// dialog shows an empty string.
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
		        	if (Func != null)
		        	{
		        		Func.run();
		        	}     
		        }
		     })

		 	.setIcon(android.R.drawable.ic_dialog_alert)
		     .show();
	}
}
