/*
 * Shows a time picker dialog seeded with the hour and minute of a date passed through the fragment
 * arguments, and forwards the time the user sets to every listener registered on the instance.
 */
package com.daldeto.doctoreleks.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	public static final String TAG = TimePickerFragment.class.getName();
	private ArrayList<TimePickerDialog.OnTimeSetListener> mOnTimeSetListeners;

	public static TimePickerFragment getInstance(Date currentDate) {
		TimePickerFragment timePicker = new TimePickerFragment();

		Bundle bundle = new Bundle();
		// The date is stored as epoch milliseconds in the arguments bundle, so onCreateDialog can
		// rebuild it even when the framework recreates the fragment.
		bundle.putLong("current_date", currentDate.getTime());

		timePicker.setArguments(bundle);
		return timePicker;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Date currentDate = new Date(getArguments().getLong("current_date"));

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currentDate);
		// HOUR_OF_DAY yields 0 to 23, so a 14:05 date seeds hour 14 and minute 5 whatever the
		// 12/24-hour display setting is.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		return new TimePickerDialog(getActivity(), this, hour, minute,
				DateFormat.is24HourFormat(getActivity()));
	}

	/**
	 * Listeners live only in this field, not in the arguments, so an instance the framework
	 * recreates starts with none until they are added again.
	 */
	public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener listener) {
		if (mOnTimeSetListeners == null) {
			mOnTimeSetListeners = new ArrayList<TimePickerDialog.OnTimeSetListener>();
		}
		mOnTimeSetListeners.add(listener);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Nothing is forwarded when no listener was added or when the picker view is not on
		// screen.
		if (mOnTimeSetListeners != null && view.isShown()) {
			for (TimePickerDialog.OnTimeSetListener listener : mOnTimeSetListeners) {
				listener.onTimeSet(view, hourOfDay, minute);
			}
		}
	}
}
