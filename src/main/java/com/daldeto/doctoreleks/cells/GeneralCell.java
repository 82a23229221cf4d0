/*
 * Binds display rows of many templates with one class: the cell's template name picks a layout,
 * then every view any of those layouts might hold is looked up, and each text, image, thumb and
 * web field of the data is passed to its holder view. Views the chosen layout lacks come back null
 * from findViewById, so the setters receive null for them. Rows with an action or actionXml get a
 * click handler that forwards the row position to onCellClick; the others get none here. Names
 * that match no template fall back to a placeholder layout.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.model.DataContent;

public class GeneralCell extends BaseCell implements CellInterface {

    public GeneralCell(Context context, View view, ViewGroup parentView, int position, DataContent cellData) {
        super(context, view, parentView, position, cellData);
    }

    @Override
    protected int getCellLayout(DataContent cellData) {
        // Template names match without regard to case, e.g. "CT1Grey" selects item_ct1_grey; a
        // null cellTemplate matches none.
        String cellTypeId = String.valueOf(cellData.cellTemplate).toLowerCase();

        // Each test compares the whole name, so their order does not matter; e.g. "ct3" and
        // "ct3right" never select each other's layout.
        if ("ct1".equals(cellTypeId)) {
            return R.layout.item_ct1;
        } else if ("ct1grey".equals(cellTypeId)) {
            return R.layout.item_ct1_grey;
        } else if ("ct3right".equals(cellTypeId)) {
            return R.layout.item_ct3_right;
        } else if ("ct4".equals(cellTypeId)) {
            return R.layout.item_ct4;
        } else if ("ct2smallcaption".equals(cellTypeId)) {
            return R.layout.item_ct2_small_caption;
        } else if ("ct6".equals(cellTypeId)) {
            return R.layout.item_ct6;
        } else if ("ct3".equals(cellTypeId)) {
            return R.layout.item_ct3;
        } else if ("ct2".equals(cellTypeId)) {
            return R.layout.item_ct2;
        } else if ("ct7".equals(cellTypeId)) {
            return R.layout.item_ct7;
        } else if ("ctweb".equals(cellTypeId)) {
            return R.layout.item_ct_web;
        } else if ("ct_nothing_found".equals(cellTypeId)) {
            return R.layout.item_ct_nothing_found;
        } else {
            // Any name not listed, such as a misspelling, lands here instead of raising an error.
            return R.layout.item_unimplemented;
        }
    }

    @Override
    protected void setEventsListeners(int position, ViewHolder viewHolder, DataContent content) {
        // The null check covers layouts without an itemContainer view; either action or actionXml
        // alone is enough to make the row clickable.
        if (viewHolder.itemContainer != null
                && (content.action != null || content.actionXml != null)) {
            viewHolder.itemContainer.setOnClickListener(new CellViewOnClickListener(position));
        }
    }

    @Override
    protected void setCellControlsProperties(ViewHolder viewHolder, DataContent content) {
        setThumb(viewHolder, content);
        setTextForCellTextView(viewHolder.text1, content.text1);
        setTextForCellTextView(viewHolder.text2, content.text2);
        setTextForCellTextView(viewHolder.text3, content.text3);
        setTextForCellTextView(viewHolder.text4, content.text4);
        setTextForCellTextView(viewHolder.text5, content.text5);
        setTextForCellTextView(viewHolder.text6, content.text6);
        setTextForCellTextView(viewHolder.text7, content.text7);
        // The template name itself is written to the layoutName view.
        setTextForCellTextView(viewHolder.layoutName, content.cellTemplate);
        setImageForCellImage(viewHolder, content);

        // The web view setter is given both id and editorData.
        setUrlForCellWebView(viewHolder.webView, content.id, content.editorData);
    }

    @Override
    protected ViewHolder getViewHolder(View cellView) {
        // All views of every template are looked up, so one holder type serves every layout; each
        // lookup for a view a layout lacks yields null.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.text1 = (TextView) cellView.findViewById(R.id.text1);
        viewHolder.text2 = (TextView) cellView.findViewById(R.id.text2);
        viewHolder.text3 = (TextView) cellView.findViewById(R.id.text3);
        viewHolder.text4 = (TextView) cellView.findViewById(R.id.text4);
        viewHolder.text5 = (TextView) cellView.findViewById(R.id.text5);
        viewHolder.text6 = (TextView) cellView.findViewById(R.id.text6);
        viewHolder.text7 = (TextView) cellView.findViewById(R.id.text7);
        viewHolder.image1 = (ImageView) cellView.findViewById(R.id.image1);
        viewHolder.thumbLayout = cellView.findViewById(R.id.lt_thumb);
        viewHolder.thumb = (ImageView) cellView.findViewById(R.id.img_thumb);

        viewHolder.itemContainer = cellView.findViewById(R.id.itemContainer);
        viewHolder.layoutName = (TextView) cellView.findViewById(R.id.layoutName);
        viewHolder.defaultItemBackgroundColor = CellUtils.getBackgroundColor(cellView);
        viewHolder.fieldEditor = (EditText) cellView.findViewById(R.id.fieldEditor);

        viewHolder.webView = (WebView) cellView.findViewById(R.id.webView);
        return viewHolder;
    }

    private class CellViewOnClickListener implements View.OnClickListener {
        private final int mPosition;

        public CellViewOnClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            // Forwards only the position captured when the listener was attached.
            onCellClick(mPosition);
        }
    }
}
