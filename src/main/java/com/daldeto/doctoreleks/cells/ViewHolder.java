/*
 * Plain public fields with no behaviour; any field the filling code never sets stays null, and
 * defaultItemBackgroundColor stays 0.
 */
package com.daldeto.doctoreleks.cells;

import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The views of one list cell, kept in the cell view's tag.
 */
public class ViewHolder {
    public View itemContainer;
    public View thumbLayout;
    public View progress;
    public TextView text1;
    public TextView text2;
    public TextView text3;
    public TextView text4;
    public TextView text5;
    public TextView text6;
    public TextView text7;
    public TextView layoutName;
    public TextView spinnerValue;
    public ImageView image1;
    public ImageView thumb;
    public EditText fieldEditor;
    public EditText combobox;
    public CheckBox checkBox;
    public SeekBar spinner;
    public WebView webView;
    /**
     * A plain int, so it has no unset marker distinct from 0.
     */
    public int defaultItemBackgroundColor;
    /**
     * A reference is needed to take a watcher off again with removeTextChangedListener, since
     * TextView offers no call that clears all of them.
     */
    public TextWatcher textWatcher;
}
