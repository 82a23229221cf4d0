/*
 * Builds the dialog in onCreateDialog from the calendars that CalendarController returns, wrapped
 * in a CalendarsArrayAdapter. Listeners collected by setItemOnClickListener are copied onto the
 * adapter at that moment, so they must be added before the dialog is created.
 */
package com.daldeto.doctoreleks.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.CalendarsArrayAdapter;
import com.daldeto.doctoreleks.data.CalendarController;

import java.util.ArrayList;

/**
 * Lists the device calendars the app may write to, forwarding the picked one to every registered
 * listener.
 */
public class AndroidCalendarsPickerFragment extends DialogFragment {

	private ArrayList<CalendarsArrayAdapter.OnDialogItemClickListener> mOnClickListeners;

	public static AndroidCalendarsPickerFragment getDialogInstance() {
		return new AndroidCalendarsPickerFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_calendars_picker, null);

		CalendarsArrayAdapter adapter = new CalendarsArrayAdapter(getActivity(),
				new CalendarController(getActivity()).getAvailableCalendars());
		// A listener added after this point never reaches the adapter.
		if (mOnClickListeners != null) {
			for (CalendarsArrayAdapter.OnDialogItemClickListener listener : mOnClickListeners) {
				adapter.setItemOnClickListener(listener);
			}
		}
		((ListView) view.findViewById(R.id.calendarsList)).setAdapter(adapter);

		Dialog dialog = new AlertDialog.Builder(getActivity()).setView(view).create();
		// Touching outside the dialog closes it without a pick.
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public void setItemOnClickListener(CalendarsArrayAdapter.OnDialogItemClickListener listener) {
		// Created on first use; the field is not saved, so listeners are gone if the system
		// rebuilds the fragment.
		if (mOnClickListeners == null) {
			mOnClickListeners = new ArrayList<CalendarsArrayAdapter.OnDialogItemClickListener>();
		}
		mOnClickListeners.add(listener);
	}
}
