/*
 * Shows each CalendarModel as a row with its owner name and lets any number of registered
 * OnDialogItemClickListener callbacks learn which calendar was tapped. getView inflates
 * item_calendar only for a new row and caches its views in a ViewHolder. On every bind it attaches
 * a fresh OnDialogItemClick bound to that row's calendar. On a tap, that click handler forwards
 * the calendar to each listener in mOnClickListeners.
 */
package com.daldeto.doctoreleks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.CalendarModel;

import java.util.ArrayList;

public class CalendarsArrayAdapter extends ArrayAdapter<CalendarModel> {

	private final CalendarModel[] mCalendars;
	private final LayoutInflater mInflater;
	/**
	 * Created on the first setItemOnClickListener call and null until then; while null, a tap
	 * reaches no one.
	 */
	private ArrayList<OnDialogItemClickListener> mOnClickListeners;

	private class ViewHolder {

		public View calendarContainer;
		public TextView calendarTitle;
	}

	public CalendarsArrayAdapter(Context context, CalendarModel[] values) {
		super(context, R.layout.item_calendar, values);
		mCalendars = values;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends rather than replaces, so registering the same listener twice makes it fire twice per
	 * tap.
	 */
	public void setItemOnClickListener(
			OnDialogItemClickListener onDialogItemClickListener) {
		if (mOnClickListeners == null)
			mOnClickListeners = new ArrayList<OnDialogItemClickListener>();
		mOnClickListeners.add(onDialogItemClickListener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_calendar, parent,
					false);
			holder = new ViewHolder();
			holder.calendarContainer = convertView
					.findViewById(R.id.calendarContainer);
			holder.calendarTitle = (TextView) convertView
					.findViewById(R.id.calendarTitle);

			convertView.setTag(holder);
		} else {
			// Recycled rows already carry their holder from setTag, so findViewById runs only once
			// per inflated row.
			holder = (ViewHolder) convertView.getTag();
		}

		// Insert current values to the field
		holder.calendarTitle.setText(mCalendars[position].getOwnerName());

		// Initialize onClickListeners
		holder.calendarContainer.setOnClickListener(new OnDialogItemClick(
				mCalendars[position]));

		return convertView;
	}

	public interface OnDialogItemClickListener {
		public void OnDialogItemClick(CalendarModel calendar);
	}
	/**
	 * Captures the calendar at bind time; since getView installs a new instance on every bind, a
	 * recycled row reports the calendar it currently shows.
	 */
	private class OnDialogItemClick implements View.OnClickListener{

		private final CalendarModel mCalendar;

		public OnDialogItemClick(CalendarModel calendarModel) {
			this.mCalendar = calendarModel;
		}
		
		@Override
		public void onClick(View view) {
			// Listeners are called in the order they were registered.
			if(mOnClickListeners!=null)
				for(OnDialogItemClickListener onClickListener : mOnClickListeners)
				onClickListener.OnDialogItemClick(mCalendar);
		}
		
	}
}
