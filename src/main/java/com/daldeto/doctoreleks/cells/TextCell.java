/*
 * Binds a row whose value is free text edited in place: the stored id is written into the
 * EditText, and each later change is sent back through onCellEdit with the row position. A
 * TextWatcher made at each setEventsListeners call carries that position and is kept in the
 * holder, so the holder ties the watcher to the recycled view and binding can detach it before
 * writing new text. The editor's Done action only hides the keyboard.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;

public class TextCell extends BaseCell {

    public TextCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent content) {
        // The watcher is kept in the holder, so a recycled EditText drops it before its next bind.
        viewHolder.textWatcher = new TextFieldOnChangeTextListener(position);
        viewHolder.fieldEditor.addTextChangedListener(viewHolder.textWatcher);
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setThumb(viewHolder, content);
        setTextForCellTextView(viewHolder.text1, content.text1);

        String value = content.id;
        // The previous row's watcher goes first, so neither this setText nor typing reports to it.
        viewHolder.fieldEditor.removeTextChangedListener(viewHolder.textWatcher);
        // TextView treats a null id as empty text, so a row without a value shows an empty field.
        viewHolder.fieldEditor.setText(value);
    }

    @Override
    protected ViewHolder getViewHolder(View cellView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.text1 = (TextView) cellView.findViewById(R.id.text1);
        viewHolder.layoutName = (TextView) cellView.findViewById(R.id.layoutName);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(cellView);
        viewHolder.fieldEditor = (EditText) cellView.findViewById(R.id.fieldEditor);

        // Registered once per holder, because it uses no row data, unlike the text watcher that is
        // made per position.
        viewHolder.fieldEditor.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done hides the keyboard; every action returns true, so the editor's default
                // handling of other IME actions, such as moving focus on Next, does not run
                // either.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                }

                return true;
            }
        });

        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_text_edit;
    }

    private class TextFieldOnChangeTextListener implements TextWatcher {
        /**
         * The row position is fixed when the watcher is made, which is why a new watcher is made
         * for each position.
         */
        private final int mPosition;

        public TextFieldOnChangeTextListener(int position) {
            mPosition = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit and reports the whole current text, not the change; e.g.
            // typing "ab" reports "a" and then "ab".
            onCellEdit(mPosition, s.toString(), false);
        }
    }

}
