/*
 * Picks the BaseCell subclass for a data item from its cellTemplate name, and passes the same
 * context, view, parent, position and item to whichever constructor is chosen.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.daldeto.doctoreleks.model.DataContent;

public class CellBuilder {

    /**
     * Static and stateless: each call builds a new cell object, even when convertView is a
     * recycled row.
     */
    public static BaseCell getAppropriateCell(Context context, View convertView, ViewGroup parent,
                                              int position, DataContent item){
        BaseCell resultCell;
        // Matching ignores case; String.valueOf turns a null template into the text null, which
        // matches no branch.
        String cellTemplateLower = String.valueOf(item.cellTemplate).toLowerCase();

        // Each comparison is exact after lowercasing, so cttextedit and cttexteditwatermark are
        // told apart rather than matched by prefix.
        if("ctspinneredit".equals(cellTemplateLower)) {
            resultCell = new SpinnerCell(context, convertView, parent, position, item);
        } else if("ctcomboboxedit".equals(cellTemplateLower)){
            resultCell = new ComboboxCell(context, convertView, parent, position, item);
        } else if("ctcheckboxedit".equals(cellTemplateLower)){
            resultCell = new CheckBoxCell(context, convertView, parent, position, item);
        } else if("ctdatetimeedit".equals(cellTemplateLower)){
            resultCell = new DateTimeCell(context, convertView, parent, position, item);
        } else if("cttimeedit".equals(cellTemplateLower)){
            resultCell = new TimeCell(context, convertView, parent, position, item);
        } else if("ctdateedit".equals(cellTemplateLower)){
            resultCell = new DateCell(context, convertView, parent, position, item);
        } else if("cttextedit".equals(cellTemplateLower)){
            resultCell = new TextCell(context, convertView, parent, position, item);
        } else if("cttexteditwatermark".equals(cellTemplateLower)){
            resultCell = new TextWatermarkCell(context, convertView, parent, position, item);
        } else if("ctimage".equals(cellTemplateLower)){
            resultCell = new ImageCell(context, convertView, parent, position, item);
        } else if("ctbutton".equals(cellTemplateLower)){
            resultCell = new ButtonCell(context, convertView, parent, position, item);
        } else if("ctbreak".equals(cellTemplateLower)){
            resultCell = new BreakCell(context, convertView, parent, position, item);
        } else {
            // Any template not listed above, including ct1grey, ctweb or a null one, falls back to
            // GeneralCell.
            resultCell = new GeneralCell(context, convertView, parent, position, item);
        }

        return resultCell;
    }
}
