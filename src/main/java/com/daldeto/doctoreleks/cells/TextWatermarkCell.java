/*
 * Text-entry cell that reuses its parent text cell's behaviour with a different layout. Its editor
 * shows a hint taken from the cell data's text1. Only the name label and the editor are bound.
 * When the keyboard's Done action is pressed, the editor hides the soft keyboard.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;

public class TextWatermarkCell extends TextCell {
    public TextWatermarkCell(Context context, View convertView, ViewGroup parent
            , int position
            , DataContent cellData) {
        super(context, convertView, parent, position, cellData);
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent cellData) {
        super.setCellControlsProperties(viewHolder, cellData);

        // The hint is set only when text1 is non-empty; otherwise the editor keeps whatever hint
        // it already holds.
        if (!TextUtils.isEmpty(cellData.text1))
            viewHolder.fieldEditor.setHint(cellData.text1);
    }

    @Override
    protected ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.layoutName = (TextView) convertView.findViewById(R.id.layoutName);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(convertView);
        viewHolder.fieldEditor = (EditText) convertView.findViewById(R.id.fieldEditor);
        // Returning true for every action id marks each one as handled. Actions other than Done
        // are therefore consumed as well and get no default handling, such as moving focus to the
        // next field.
        viewHolder.fieldEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)mContext.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return true;
            }
        });
        return viewHolder;
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        return R.layout.item_ct_text_edit_watermark;
    }
}
