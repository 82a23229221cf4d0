/*
 * Binds an array of DataContent to cells built by CellBuilder, with one view type per distinct
 * cellTemplate. Cell clicks and edits become changes to the array and Events on the default
 * EventBus. getView gets a BaseCell for the item and wires click and edit callbacks that act on
 * mItems by the position the cell reports. It then highlights search matches and the selection
 * state on the cell's view. That highlighting expects the view's tag to be a cells ViewHolder
 * holding text1 to text7 and a default background colour.
 */
package com.daldeto.doctoreleks.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.cells.BaseCell;
import com.daldeto.doctoreleks.cells.CellBuilder;
import com.daldeto.doctoreleks.cells.CellOnClickListener;
import com.daldeto.doctoreleks.cells.CellOnEditListener;
import com.daldeto.doctoreleks.cells.ViewHolder;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ListDataArrayAdapter extends ArrayAdapter<DataContent> {

	public DataContent[] getItems() {
		return this.mItems;
	}
	
	private DataContent[] mItems;
	private final Context mContext;
	private String mSearchString;
	private static final String TAG = ListDataArrayAdapter.class.getName();
	/**
	 * Distinct cellTemplate values in first-seen order; an item's view type is its index in this
	 * list.
	 */
	private ArrayList<String> mViewTypes = new ArrayList<String>();

	public ListDataArrayAdapter(Context context, DataContent[] values,
			String searchString) {
		super(context, R.layout.item_ct4);
		mContext = context;
		mItems = values;
		mSearchString = searchString;
		prepareViewTypeList();
	}

	/**
	 * Adds only templates not yet listed and never removes any, so after setItems the list still
	 * holds templates from earlier arrays. Example: templates a, b, a give [a, b].
	 */
	private void prepareViewTypeList() {
		if (mItems != null)
			for (DataContent dataContent : mItems) {
				if (!mViewTypes.contains(dataContent.cellTemplate))
					mViewTypes.add(dataContent.cellTemplate);
			}
	}

	/**
	 * Does not call notifyDataSetChanged; the caller triggers the redraw.
	 */
	public void setItems(DataContent[] data) {
		mItems = data;
		prepareViewTypeList();
	}

	@Override
	public int getCount() {
		return mItems != null ? mItems.length : 0;
	}

	@Override
	public DataContent getItem(int position) {
		return mItems[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DataContent dc = getItem(position);

		BaseCell cell = CellBuilder.getAppropriateCell(mContext, convertView,
				parent, position, dc);
		cell.setOnCellClickListener(new CellOnClickListener() {
			@Override
			public void OnClickCell(int position) {
				// Looks the item up by the position passed to the callback, not by the one getView
				// was bound with.
				DataContent dc = getItem(position);

				if (dc.action != null) {
					// The action is compared ignoring case, so MultiSelect and multiselect both
					// toggle the selection.
					if ("multiselect".equals(dc.action.toLowerCase())) {
						mItems[position].isSelected = !dc.isSelected;
						// Schedules a rebind so highlightSelection repaints the row with its new
						// selected state.
						notifyDataSetChanged();
						EventBus.getDefault()
								.post(new Event(
										TAG,
										EventType.CLICK_ON_MULTISELECT_LIST_ITEM,
										dc));
					} else
						EventBus.getDefault().post(
								new Event(TAG, EventType.CLICK_ON_LIST_ITEM, dc));
				} else {
					// With no action, the item is sent only when it has actionXml; otherwise the
					// event carries null.
					if (dc.actionXml != null)
						EventBus.getDefault().post(
								new Event(TAG, EventType.CLICK_ON_LIST_ITEM, dc));
					else
						EventBus.getDefault().post(
								new Event(TAG, EventType.CLICK_ON_LIST_ITEM, null));
				}
			}
		});

		cell.setOnCellEditListener(new CellOnEditListener() {
			
			@Override
			public void OnEditCell(int position, String newValue, boolean refreshCell) {
				// The edited value is stored in the item's id field; the list redraws only when
				// the cell asks for it.
				mItems[position].id = newValue;
				if(refreshCell)
					notifyDataSetChanged();
			}
		});
		View convertedView = cell.getCellView();

		// Highlighting runs only with a non-empty search string, which also keeps
		// getAllOccurrencesIdx from being given an empty pattern.
		if (!TextUtils.isEmpty(mSearchString) && dc.contains(mSearchString))
			highlightSearchTextInHolder(convertedView);

		// Runs on every bind so a recycled view never keeps another item's selected background.
		highlightSelection(dc, convertedView);

		return convertedView;
	}

	private void highlightSelection(DataContent dc, View convertedView) {
		if (dc.isSelected)
			convertedView
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.highlight_selection_color));
		else {
			ViewHolder holder = (ViewHolder) convertedView.getTag();

			convertedView.setBackgroundColor(holder.defaultItemBackgroundColor);
		}
	}

	private void highlightSearchTextInHolder(View convertedView) {
		ViewHolder holder = (ViewHolder) convertedView.getTag();
		highlightSearchTextInTextView(holder.text1);
		highlightSearchTextInTextView(holder.text2);
		highlightSearchTextInTextView(holder.text3);
		highlightSearchTextInTextView(holder.text4);
		highlightSearchTextInTextView(holder.text5);
		highlightSearchTextInTextView(holder.text6);
		highlightSearchTextInTextView(holder.text7);
	}

	/**
	 * Matches ignoring case and highlights every non-overlapping occurrence; indexes found in the
	 * lowercased text are applied as spans to the original text.
	 */
	private void highlightSearchTextInTextView(TextView textView) {
		if (textView != null
				&& textView.getText().toString().toLowerCase()
						.contains(mSearchString.toLowerCase())) {
			String textToHighlight = textView.getText().toString();

			Spannable wordToSpan = Spannable.Factory.getInstance()
					.newSpannable(textToHighlight);
			Integer[] wordsIdx = getAllOccurrencesIdx(
					textToHighlight.toLowerCase(),
					mSearchString.toLowerCase());

			for (Integer i : wordsIdx) {
				int start = i;
				int end = start + mSearchString.length();

				wordToSpan.setSpan(
						new BackgroundColorSpan(mContext.getResources()
								.getColor(R.color.highlight_text_color)),
						start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			textView.setText(wordToSpan);
			// The spanned text is also stored as the TextView's tag.
			textView.setTag(wordToSpan);
		}
	}

	/**
	 * Returns the start indexes of non-overlapping matches, resuming the search at the end of each
	 * match. For where aaaa and what aa, the result is 0 and 2. what must be non-empty, because an
	 * empty pattern matches at the same index without advancing.
	 */
	private Integer[] getAllOccurrencesIdx(String where, String what) {
		ArrayList<Integer> idxValues = new ArrayList<Integer>();

		int startIdx = 0;
		int idx = 0;
		while ((idx = where.indexOf(what, startIdx)) > -1) {
			idxValues.add(idx);
			startIdx = idx + what.length();
		}
		return idxValues.toArray(new Integer[idxValues.size()]);
	}

	public void setSearchString(String string) {
		mSearchString = string;
	}

	@Override
	public int getItemViewType(int position) {
		// Index of the item's template in mViewTypes; every template of the current array was
		// added, so this falls between 0 and size minus 1.
		return mViewTypes.indexOf(mItems[position].cellTemplate);
	}

	@Override
	public int getViewTypeCount() {
		// One more than the number of known templates, so the count is at least 1 even when there
		// are no items.
		return mViewTypes.size() + 1;
	}
}
