/*
 * getInstance stores the date as epoch milliseconds under current_date. onCreateDialog turns it
 * back into year, month and day through a Calendar in the default time zone and opens a
 * DatePickerDialog with this fragment as its listener. onDateSet then passes the picked values on
 * to each listener added with setOnDateSetListener.
 */
package com.daldeto.doctoreleks.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog seeded from a Date passed in arguments, forwarding the chosen date to every
 * registered listener.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public static final String TAG = DatePickerFragment.class.getName();
	private ArrayList<DatePickerDialog.OnDateSetListener> mOnDateSetListeners;

	public static DatePickerFragment getInstance(Date currentDate) {
		DatePickerFragment datePicker = new DatePickerFragment();

		Bundle bundle = new Bundle();
		// currentDate must not be null; stored as a long so it survives re-creation in the
		// arguments Bundle.
		bundle.putLong("current_date", currentDate.getTime());

		datePicker.setArguments(bundle);
		return datePicker;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(getArguments().getLong("current_date")));

		// Calendar.MONTH is zero-based, as DatePickerDialog expects, so January goes in as 0.
		return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
		if (mOnDateSetListeners == null) {
			mOnDateSetListeners = new ArrayList<DatePickerDialog.OnDateSetListener>();
		}
		mOnDateSetListeners.add(listener);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// Null until a listener is added; the list is not restored after the fragment is
		// re-created.
		if (mOnDateSetListeners != null) {
			for (DatePickerDialog.OnDateSetListener listener : mOnDateSetListeners) {
				listener.onDateSet(view, year, monthOfYear, dayOfMonth);
			}
		}
	}
}
