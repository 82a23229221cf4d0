/*
 * Renders an array of ComboboxEntry values as item_value rows, marks the row whose key equals the
 * selected id with the highlight color, and forwards taps to registered listeners. getView builds
 * or recycles a row, fills its text, attaches a click handler for the current position, then sets
 * the background. The holder kept in each row's tag stores the row's original background color, so
 * a recycled row that no longer shows the selection gets that color back.
 */
package com.daldeto.doctoreleks.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.ComboboxEntry;

import java.util.ArrayList;

public class ValuesPickerArrayAdapter extends ArrayAdapter<ComboboxEntry> {

    private final Context mContext;
    private final ComboboxEntry[] mValues;
    private final LayoutInflater mInflater;
    private ArrayList<OnDialogItemClickListener> mOnClickListeners;
    /**
     * Compared with each entry's key through TextUtils.equals, so a null id matches only entries
     * whose key is also null.
     */
    private final String mSelectedItemId;

    public ValuesPickerArrayAdapter(Context context, ComboboxEntry[] values, String selectedItemId) {
        super(context, R.layout.item_value, values);
        this.mContext = context;
        this.mValues = values;
        this.mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
        this.mSelectedItemId = selectedItemId;
    }

    /**
     * Listeners accumulate: the list is created on first use, nothing is deduplicated, and each
     * tap notifies all of them in registration order.
     */
    public void setItemOnClickListener(OnDialogItemClickListener listener){
        if(mOnClickListeners == null){
            mOnClickListeners = new ArrayList<OnDialogItemClickListener>();
        }

        mOnClickListeners.add(listener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View rowView = convertView;

        // reuse views - inflate only if there is none to recycle
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.item_value, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.valueItemContainer = rowView.findViewById(R.id.valueItemContainer);
            viewHolder.valueTextView = (TextView) rowView.findViewById(R.id.valueTextView);

            // Read right after inflation, before highlightSelection has ever recolored this row,
            // so it holds the layout's own color.
            viewHolder.defaultItemBackgroundColor = getBackgroundColor(rowView);

            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }

        viewHolder.valueTextView.setText(mValues[position].text);
        // A fresh handler on every bind, so a recycled row reports its current position rather
        // than the one it was first built for.
        viewHolder.valueItemContainer.setOnClickListener(new OnDialogItemClick(position));

        highlightSelection(position, rowView);

        return rowView;
    }

    /**
     * Yields 0, a fully transparent color, when the background is missing or is not a plain
     * ColorDrawable.
     */
    private int getBackgroundColor(View view){
        int resultColor = 0;

        Drawable viewBackground = view.getBackground();
        if(viewBackground instanceof ColorDrawable){
            resultColor = ((ColorDrawable) viewBackground).getColor();
        }

        return resultColor;
    }

    private void highlightSelection(int position, View rowView) {
        ComboboxEntry entry = mValues[position];

        if(TextUtils.equals(entry.key, mSelectedItemId)){
            rowView.setBackgroundColor(mContext.getResources().getColor(R.color.highlight_selection_color));
        } else {
            // Rows that are not selected get back the color captured at inflation; without this, a
            // recycled row that once showed the selection would keep the highlight.
            rowView.setBackgroundColor(((ViewHolder)rowView.getTag()).defaultItemBackgroundColor);
        }
    }

    public interface OnDialogItemClickListener{
        void OnDialogItemClick(ComboboxEntry child);
    }

    private class OnDialogItemClick implements View.OnClickListener{
        private final int mPosition;

        public OnDialogItemClick(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // The entry is read from the shared array at tap time; with no listener registered the
            // tap does nothing.
            ComboboxEntry selectedEntry = mValues[this.mPosition];
            if(mOnClickListeners != null){
                for(OnDialogItemClickListener listener : mOnClickListeners){
                    listener.OnDialogItemClick(selectedEntry);
                }
            }
        }
    }

    private class ViewHolder{
        View valueItemContainer;
        TextView valueTextView;
        int defaultItemBackgroundColor;
    }
}
