/*
 * Shows MenuItem rows with a caption and an optional icon, tracks one selected item, and posts
 * CLICK_ON_MENU_ITEM Events on the default EventBus when a row is tapped. getView binds each row,
 * styling it bold black when it equals mSelectedItem and light black otherwise. It also installs a
 * click listener that can move the selection. Icons come from IOHelper.getIconByName. When that
 * returns null, a ProcessFileTask fetches the file through WebServerMethods in the background. If
 * the fetch succeeds, the task calls notifyDataSetChanged so the rows are bound again.
 */
package com.daldeto.doctoreleks.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.MenuItem;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.FileProcessor;
import com.daldeto.doctoreleks.utils.IOHelper;

import org.greenrobot.eventbus.EventBus;

public class MenuArrayAdapter extends ArrayAdapter<MenuItem> {
	/**
	 * Public, and read by getCount and getItem without a null check, so it must be non-null.
	 */
	public MenuItem[] menuItems;

	/**
	 * Holder last styled as selected; selecting another row first restyles this one as unselected.
	 */
	private ViewHolder mLastSelectedRow;
	private final Context mContext;
	private MenuItem mSelectedItem;
	private final static String TAG = MenuArrayAdapter.class.getName();
	private final LayoutInflater mInflater;

	@Override
	public int getCount() {
		return menuItems.length;
	}

	@Override
	public MenuItem getItem(int position) {
		return menuItems[position];
	}

	public MenuArrayAdapter(Context context, MenuItem[] values,
			MenuItem selectedItem) {
		super(context, R.layout.item_menu, values);
		mContext = context;
		menuItems = values;
		mSelectedItem = selectedItem;
		mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem currentItem = menuItems[position];

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_menu, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.menuItemName);
			holder.image = (ImageView) convertView.findViewById(R.id.menuIcon);
			holder.container = convertView.findViewById(R.id.menuItemContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An empty or null image name hides the icon instead of trying to load it.
		if (TextUtils.isEmpty(currentItem.image))
			holder.image.setVisibility(View.GONE);
		else {
			holder.image.setVisibility(View.VISIBLE);
			setImageForIcon(holder, currentItem);
		}

		holder.name.setText(currentItem.caption);

		holder.container.setOnClickListener(new MenuItemOnClickListener(
				currentItem));

		// With no selected item, the row's text styling is left as the recycled view had it.
		if (mSelectedItem != null) {
			setRowSelectState(holder, mSelectedItem.equals(currentItem));
		}

		return convertView;
	}

	private static class ViewHolder {
		public View container;
		public ImageView image;
		public TextView name;
	}

	private class MenuItemOnClickListener implements View.OnClickListener {
		private final MenuItem mMenuItem;

		public MenuItemOnClickListener(MenuItem menuItem) {
			mMenuItem = menuItem;
		}

		@Override
		public void onClick(View v) {
			// The container is the row's root view (item_menu), so its tag is the holder getView
			// stored.
			ViewHolder holder = (ViewHolder) v.getTag();
			// Non-selectable items still post the event but leave the selection and styling
			// unchanged.
			if (mMenuItem.getIsSelectable()) {
				mSelectedItem = mMenuItem;
				setRowSelectState(holder, true);
			}
			EventBus.getDefault().post(
					new Event(TAG, EventType.CLICK_ON_MENU_ITEM,
							mMenuItem));
		}
	}

	private void setRowSelectState(ViewHolder holder, boolean isSelected) {
		if (isSelected) {
			// Resetting the previous holder first keeps only one row in bold through this path.
			if (mLastSelectedRow != null)
				setRowAsUnselected(mLastSelectedRow);
			setRowAsSelected(holder);
			mLastSelectedRow = holder;
		} else
			setRowAsUnselected(holder);
	}

	private void setRowAsSelected(ViewHolder holder) {
		holder.name.setTextColor(mContext.getResources()
				.getColor(R.color.black));
		// Bold is applied on top of the current typeface; setRowAsUnselected rebuilds it with
		// Typeface.NORMAL to undo this.
		holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
	}

	private void setRowAsUnselected(ViewHolder holder) {
		holder.name.setTextColor(mContext.getResources().getColor(
				R.color.light_black));
		holder.name.setTypeface(Typeface.create(holder.name.getTypeface(),
				Typeface.NORMAL));
	}

	/**
	 * Shows a cached bitmap right away. On a miss it starts a ProcessFileTask, and this repeats on
	 * each bind until getIconByName returns the icon.
	 */
	protected void setImageForIcon(ViewHolder holder, MenuItem menuItem) {
		if (holder.image != null && menuItem.image != null) {
			holder.image.setVisibility(View.VISIBLE);
			Bitmap bitmap = IOHelper.getIconByName(mContext, menuItem.image,
					true);
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				new ProcessFileTask().execute(menuItem.image);
			}
		} else if (holder.image != null) {
			holder.image.setVisibility(View.GONE);
		}
	}

	private class ProcessFileTask extends AsyncTask<String, Void, Intent> {
		private String mFileName;

		@Override
		protected Intent doInBackground(String... params) {
			Intent resultIntent = null;
			String filename = params[0];
			// Appends .png when the name has no extension, so home becomes home.png while home.jpg
			// stays unchanged; the download call below still gets the unmodified name.
			mFileName = filename
					+ (IOHelper.isNameWithExtension(filename) ? "" : ".png");

			boolean result = WebServerMethods.getImageFile(mContext, filename);
			// The Intent from FileProcessor only tells onPostExecute whether the download
			// succeeded; null leaves nothing to refresh.
			if (result) {
				FileProcessor fp = new FileProcessor(mContext, mFileName);
				resultIntent = fp.getIntent();
			}
			return resultIntent;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Intent intent) {
			if (intent != null) {
				// Rebinding makes getView call getIconByName again for rows that show an icon.
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * Does not redraw; rows pick up the new selection on their next bind.
	 */
	public void setSelectedItem(MenuItem selectedItem) {
		mSelectedItem = selectedItem;
	}
}
