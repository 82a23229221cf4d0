/*
 * Shared base for list cells built from a DataContent record. getCellView inflates the subclass's
 * layout or reuses a recycled view, keeps the subclass-built ViewHolder in the view's tag, then
 * fills the controls before attaching event listeners. Helpers show or hide text, web pages and
 * images, and resize the cell from its content for the ct1grey and ctweb templates. Images not
 * found locally are fetched by a background task that toggles the holder's progress view and
 * redraws the image when it ends. Click and edit events fan out to listener lists that subclasses
 * trigger through onCellClick and onCellEdit.
 */
package com.daldeto.doctoreleks.cells;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.DisplayUtils;
import com.daldeto.doctoreleks.utils.FileProcessor;
import com.daldeto.doctoreleks.utils.IOHelper;
import com.daldeto.doctoreleks.utils.XmlUtils;

import java.util.ArrayList;

public abstract class BaseCell  implements CellInterface {
    protected View mCellView;
    protected DataContent mCellData;
    protected int mPosition;
    protected final Context mContext;
    protected final ViewGroup mParentView;
    protected final LayoutInflater mLayoutInflater;
    private ArrayList<CellOnClickListener> mCellOnClickListeners;
    private ArrayList<CellOnEditListener> mCellOnEditListeners;
    /**
     * The cast requires the context to be a FragmentActivity; any other context throws
     * ClassCastException in the constructor.
     */
    protected final FragmentManager mFragmentManager;

    public BaseCell(Context context, View convertView, ViewGroup parentView, int position,
                    DataContent cellData) {
        this.mCellView = convertView;
        this.mPosition = position;
        this.mCellData = cellData;

        this.mContext = context;
        this.mParentView = parentView;

        this.mLayoutInflater = (LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );

        mFragmentManager = ((FragmentActivity)context).getSupportFragmentManager();
    }

    @Override
    public View getCellView() {
        ViewHolder holder;
        // A recycled view is relied on to carry the holder this class put in its tag; only a fresh
        // inflation calls the subclass's getViewHolder.
        if(mCellView == null){
            int itemLayout = getCellLayout(this.mCellData);
            this.mCellView = mLayoutInflater.inflate(itemLayout, mParentView, false);
            holder = getViewHolder(mCellView);
            mCellView.setTag(holder);
        } else {
            holder = (ViewHolder) mCellView.getTag();
        }

        this.setCellProperties(this.mPosition, holder, this.mCellData);

        return this.mCellView;
    }

    protected abstract int getCellLayout(DataContent cellData);

    protected abstract ViewHolder getViewHolder(View convertView);

    protected void onCellClick(int position){
        if(mCellOnClickListeners != null){
            for(CellOnClickListener listener : mCellOnClickListeners){
                listener.OnClickCell(position);
            }
        }
    }

    protected void onCellEdit(int position, String newValue, boolean updateDataSet){
        if(mCellOnEditListeners != null){
            for(CellOnEditListener listener : mCellOnEditListeners){
                listener.OnEditCell(position, newValue, updateDataSet);
            }
        }
    }

    private void setCellProperties(int position, ViewHolder cellHolder, DataContent cellData){
        // Controls are set before listeners, so a subclass can detach the old listener, change
        // control state without firing events, and then have a listener bound to the new position
        // attached.
        this.setCellControlsProperties(cellHolder, cellData);
        this.setEventsListeners(position, cellHolder, cellData);
    }

    protected abstract void setCellControlsProperties(ViewHolder cellHolder, DataContent cellData);
    protected abstract void setEventsListeners(int position, ViewHolder cellHolder, DataContent cellData);

    protected void setImageForCellImage(ViewHolder cellHolder, DataContent cellData) {

        // Hidden first so a recycled view never keeps the previous row's image; it is shown again
        // only on a local hit or when the download task finishes.
        if(cellHolder.image1!=null){
            cellHolder.image1.setVisibility(View.GONE);
            if(cellData.image1 != null){
                Bitmap icon = IOHelper.getIconByName(mContext, cellData.image1, true);
                if(icon != null) {
                    cellHolder.image1.setImageBitmap(icon);
                    cellHolder.image1.setVisibility(View.VISIBLE);
                } else {
                    new ProcessFileTask().execute(cellData.image1);
                }
            }
        }
    }

    protected void setThumb(ViewHolder cellHolder, DataContent cellData) {
        if(cellHolder.thumb!=null){
            cellHolder.thumbLayout.setVisibility(View.GONE);
            if(cellData.thumb != null){
                Bitmap icon = IOHelper.getIconByName(mContext, cellData.thumb, false);
                if(icon != null) {

                    Bitmap iconActual = icon;
                    // Icons wider than 300 are cropped to a 200-pixel-wide strip starting 25
                    // pixels from the left, at most 200 high: a 400x300 bitmap becomes 200x200 and
                    // a 400x150 one becomes 200x150. Icons up to 300 wide are used as they are.
                    if(icon.getWidth() > 300) {
                        if(icon.getHeight() > 200){
                            iconActual = Bitmap.createBitmap(icon, 25, 0, 200, 200);
                        } else {
                            iconActual = Bitmap.createBitmap(icon, 25, 0, 200, icon.getHeight());
                        }
                    }
                    cellHolder.thumb.setImageBitmap(iconActual);
                    cellHolder.thumbLayout.setVisibility(View.VISIBLE);
                } else {
                    // The second argument only marks the task as a thumbnail load; its value is
                    // not read.
                    new ProcessFileTask().execute(cellData.thumb, "thumb");
                }
            }
        }
    }

    /**
     * Called after a download with the derived file name. It applies the same crop as the holder
     * version but takes the holder from the cell view's tag, and it hides nothing when the lookup
     * misses.
     */
    protected void setThumb(String iconName) {
        if(iconName != null){
            Bitmap icon = IOHelper.getIconByName(mContext, iconName, false);
            if(icon != null) {

                Bitmap iconActual = icon;
                if(icon.getWidth() > 300) {
                    if(icon.getHeight() > 200){
                        iconActual = Bitmap.createBitmap(icon, 25, 0, 200, 200);
                    } else {
                        iconActual = Bitmap.createBitmap(icon, 25, 0, 200, icon.getHeight());
                    }
                }
                ViewHolder holder = (ViewHolder) mCellView.getTag();
                if(holder.thumb!=null){
                    holder.thumb.setImageBitmap(iconActual);
                    holder.thumbLayout.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * A null text hides the view; a shown text also feeds the template-based height adjustment.
     */
    protected void setTextForCellTextView(TextView textView, String sourceText) {
        if(textView != null && sourceText != null){
            textView.setVisibility(View.VISIBLE);
            textView.setText(sourceText);
            IncrementCellhHeight(sourceText);
        } else {
            if(textView != null){
                textView.setVisibility(View.GONE);
            }
        }
    }

    protected void setUrlForCellWebView(WebView webView, String url, String xml) {
        if(webView != null && url != null){
            // The {{token}} placeholder is replaced by a form-style string built from the stored
            // login, the installation id and the password.
            if(url.contains("{{token}}")){
                String tokenPattern = "UserName=%s@@@%s&Password=%s&grant_type=password";
                // Login and password are encoded, so characters such as & or # stay in their values.
                String actualToken = String.format(tokenPattern, Uri.encode(UserInfoHolder.getUserInfo().userLogin),
                        Constants.INSTALLATION_ID,
                        Uri.encode(UserInfoHolder.getUserInfo().userPassword));
                url = url.replace("{{token}}", actualToken);
            }
            webView.setVisibility(View.VISIBLE);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.loadUrl(url);
            // The height comes from the xml argument, not from the URL, through its height tag
            // when the template is ctweb.
            IncrementCellhHeight(xml);
        } else {
            if(webView != null){
                webView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setOnCellClickListener(CellOnClickListener listener) {
        // Null listeners are ignored; duplicates are kept, and each copy receives every click.
        if(listener != null){
            if(mCellOnClickListeners == null){
                mCellOnClickListeners = new ArrayList<CellOnClickListener>();
            }

            mCellOnClickListeners.add(listener);
        }
    }

    /**
     * Only ct1grey and ctweb cells are resized; cells with other templates keep their layout
     * height. For ct1grey, text with newlines gets 150 plus 10 pixels per newline, so two newlines
     * give 170. The newline count is the length lost when every newline is removed.
     */
    private void IncrementCellhHeight(String sourceText) {
        if("ct1grey".equalsIgnoreCase(this.mCellData.cellTemplate)){
            if(sourceText.contains("\n")){
                int linesCount = sourceText.length() - sourceText.replace("\n", "").length();
                int cellSize = 150;

                for(int i = 0; i < linesCount; i++) {
                    cellSize += 10;
                }

                mCellView.getLayoutParams().height = cellSize;
            } else if(sourceText.length() > 100){
                // From the grey cell's base height, as above, not from a recycled view's last one.
                mCellView.getLayoutParams().height = 150 + 100;
            }
        } else if("ctweb".equalsIgnoreCase(this.mCellData.cellTemplate)){

            // Without a height tag the cell keeps its layout's wrap_content height.
            int standardtHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // For ctweb, a height tag of 50% on a 1920-pixel-high screen gives 960, and a plain
            // number such as 300 is used as pixels. Any other non-numeric value makes parseInt
            // throw NumberFormatException.
            String heightStr = XmlUtils.GetTagFromXml(sourceText, "height");
            if(heightStr != null && heightStr.contains("%")){
                int percentageHeight = Integer.parseInt(heightStr.replace("%", ""));
                standardtHeight = (percentageHeight * DisplayUtils.getScreenSize().y) / 100;
            } else if (heightStr != null) {
                standardtHeight = Integer.parseInt(heightStr);
            }

            mCellView.getLayoutParams().height = standardtHeight;
        }
    }

    @Override
    public void setOnCellEditListener(CellOnEditListener listener) {
        if(listener != null) {
            if (mCellOnEditListeners == null) {
                mCellOnEditListeners = new ArrayList<CellOnEditListener>();
            }

            mCellOnEditListeners.add(listener);
        }
    }

    private class ProcessFileTask extends AsyncTask<String, Void, Intent> {
        private String mFileName;
        /**
         * Set on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground returns.
         */
        private boolean mIsThumb = false;

        @Override
        protected Intent doInBackground(String... params) {
            Intent file = null;
            String fileId = params[0];

            if(params.length > 1) {
                mIsThumb = true;
            }

            // The file name is the part after the last slash, with .png added when it has no
            // extension: an id ending in /icons/logo gives logo.png.
            mFileName = fileId.substring(fileId.lastIndexOf('/') + 1, fileId.length());
            mFileName += IOHelper.isNameWithExtension(mFileName) ? "" : ".png";

            // Only a successful download leads to a FileProcessor lookup; otherwise the task
            // returns null and onPostExecute hides the image.
            boolean result = WebServerMethods.getImageFile(mContext, fileId);
            if(result)
            {
                FileProcessor fileProcessor = new FileProcessor(mContext, mFileName);
                file = fileProcessor.getIntent();
            }

            return file;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download; the holder's progress view is optional.
            if(((ViewHolder)mCellView.getTag()).progress != null){
                ((ViewHolder)mCellView.getTag()).progress.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPostExecute(Intent result) {
            if(((ViewHolder)mCellView.getTag()).progress != null){
                ((ViewHolder)mCellView.getTag()).progress.setVisibility(View.GONE);
            }

            ImageView actualImage;
            if(mIsThumb){
                actualImage = ((ViewHolder)mCellView.getTag()).thumb;
            } else {
                actualImage = ((ViewHolder)mCellView.getTag()).image1;
            }

            if(result != null) {
                // The downloaded file's path travels in the intent's selected_item extra. It is
                // shown at once, and then the normal display method runs again.
                String documentPath = result.getStringExtra("selected_item");
                actualImage.setVisibility(View.VISIBLE);
                actualImage.setImageURI(Uri.parse(documentPath));

                if(mIsThumb) {
                    // Thumbnails are looked up again by the derived file name, not by the original
                    // id.
                    setThumb(mFileName);
                } else {
                    ViewHolder holder = (ViewHolder)mCellView.getTag();
                    setImageForCellImage(holder, mCellData);
                }
            } else {
                actualImage.setVisibility(View.GONE);
            }

        }
    }
}
