/*
 * Binds a row whose value is a key into a list of entries parsed from the cell's editorData XML,
 * and lets the user change that key through a picker dialog. setCellControlsProperties looks up
 * content.id among the parsed entries and shows the matching entry's text, or the first entry's
 * text when id is empty. The touch listener opens ValuesPickerFragment on the same XML and reports
 * the chosen entry's key through onCellEdit. The row stores the key while the field shows the
 * text, so the text is found again by key on the next bind.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.ValuesPickerArrayAdapter;
import com.daldeto.doctoreleks.fragment.ValuesPickerFragment;
import com.daldeto.doctoreleks.model.ComboboxEntry;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.utils.Utils;
import com.daldeto.doctoreleks.utils.XmlUtils;

public class ComboboxCell extends BaseCell {

    public ComboboxCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent content) {
        // onTouch returns true for every event, so the EditText never handles touches itself; a
        // tap neither focuses it nor opens the keyboard, and the picker is the only way to change
        // the value.
        viewHolder.combobox.setOnTouchListener(new ComboboxOnClickListener(position));
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setTextForCellTextView(viewHolder.text1, content.text1);
        setThumb(viewHolder, content);

        // With no editor XML there is nothing to show, so the field is cleared.
        if (!TextUtils.isEmpty(content.editorData)) {
            // key stays null when id is empty, and a null key selects the first entry below.
            String key = null;

            if (!TextUtils.isEmpty(content.id)) {
                try {
                    key = content.id;
                } catch (NumberFormatException ex) {
                }
            }

            ComboboxEntry[] combobox_values = XmlUtils.getComboboxValuesFromXml(content.editorData);
            String combobox_value = null;

            if (combobox_values != null) {
                if (key != null) {
                    // Keys match without regard to case; e.g. id "b" against entries (A, "One")
                    // and (B, "Two") shows "Two". An id that matches no key leaves combobox_value
                    // null, which clears the field.
                    for (ComboboxEntry pair : combobox_values) {
                        if (key.equalsIgnoreCase(pair.key)) {
                            combobox_value = pair.text;
                            break;
                        }
                    }
                } else {
                    // With no id, the first entry's text is shown as a default, but only setText
                    // happens here, so no edit is reported for it.
                    combobox_value = combobox_values[0].text;
                }
            }

            // An empty text on the matched entry is handled like no match and clears the field.
            if (!TextUtils.isEmpty(combobox_value)) {
                viewHolder.combobox.setText(combobox_value);
            } else {
                viewHolder.combobox.setText(null);
            }
        } else {
            viewHolder.combobox.setText(null);
        }
    }

    @Override
    protected ViewHolder getViewHolder(View cellView) {
        ViewHolder viewHolder = new ViewHolder();
        // Only the views this layout uses are looked up; the holder's other fields stay unset for
        // this cell type.
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(cellView);
        viewHolder.text1 = (TextView) cellView.findViewById(R.id.text1);
        viewHolder.layoutName = (TextView) cellView.findViewById(R.id.layoutName);
        viewHolder.combobox = (EditText) cellView.findViewById(R.id.combobox);
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_combobox_edit;
    }

    private class ComboboxOnClickListener implements View.OnTouchListener {
        private final int mPosition;

        public ComboboxOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // DOWN and MOVE events also arrive here, but only ACTION_UP opens the picker, so one
            // tap gives one dialog.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                Utils.closeSoftKeyboard(mContext);

                // Without XML there are no choices, so a tap only closes the keyboard.
                if (!TextUtils.isEmpty(mCellData.editorData)) {
                    // The picker receives the current id together with the same XML that was used
                    // for display.
                    final ValuesPickerFragment valuesPicker = ValuesPickerFragment.getInstance(
                            mCellData.id, mCellData.editorData);

                    valuesPicker.setItemOnClickListener(new ValuesPickerArrayAdapter.OnDialogItemClickListener() {

                        @Override
                        public void OnDialogItemClick(ComboboxEntry value) {
                            // The dialog is dismissed before the edit is reported.
                            valuesPicker.dismiss();
                            String value_str = String.valueOf(value.key);

                            // The key is reported, not the text; true is passed here and in the
                            // date cells, while the text and slider cells pass false.
                            onCellEdit(mPosition, value_str, true);
                        }
                    });

                    valuesPicker.show(mFragmentManager, ValuesPickerFragment.TAG);
                }
            }

            return true;
        }
    }

}
