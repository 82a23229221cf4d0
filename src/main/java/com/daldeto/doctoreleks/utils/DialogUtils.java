/*
 * Builds and shows dialogs for activities: modal error alerts, progress spinners, a list dialog
 * and a button dialog whose presses are posted over EventBus. Four of the five methods that return
 * a dialog return null instead when the activity is null or finishing, so callers must check the
 * result. One shared progress dialog lives in sProgressDialog; showProgressDialog and
 * dismissProgressDialog switch to the UI thread and dismiss any earlier dialog first, so repeated
 * calls replace the shown dialog rather than stacking. Both of these cast their Context to
 * Activity, so they need a real activity.
 */
package com.daldeto.doctoreleks.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.internal.MDButton;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.adapter.ListDataArrayAdapter;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.DataModel;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {
    private static final String TAG = DialogUtils.class.getSimpleName();

    /**
     * Shared across all callers and bound to the activity that created it; showProgressDialog and
     * dismissProgressDialog change it only on the UI thread.
     */
    public static Dialog sProgressDialog;

    public static void showErrorDialog(Context context, String errorMessage) {
        // A null context shows nothing; the dialog cannot be cancelled, so only the OK button
        // closes it.
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage(errorMessage)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.get_data_ok_button_name), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Returns the dialog without showing it; the caller decides when to show and hide it.
     */
    public static Dialog createProgressDialog(Activity activity, String message) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        dialog.setTitle("");
        return dialog;
    }

    public static void hideDialog(Dialog dialog) {
        // Safe to call with null or with a dialog that is already hidden; either case is a no-op.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static MaterialDialog createIndeterminateDialog(Activity activity, String message) {
        // progress(true, 0) makes the spinner indeterminate, and passing false to
        // progressIndeterminateStyle keeps the circular rather than the horizontal style.
        return (activity != null && !activity.isFinishing()) ? new MaterialDialog.Builder(activity).title("").content(message)
                .progress(true, 0).progressIndeterminateStyle(false).cancelable(true)
                .build() : null;
    }

    public static MaterialDialog createIndeterminateDialog(Activity activity, String title, String message) {
        return (activity != null && !activity.isFinishing()) ? new MaterialDialog.Builder(activity).title(title).content(message)
                .progress(true, 0).progressIndeterminateStyle(false).cancelable(true)
                .build() : null;
    }

    public static MaterialDialog customActionsDialog(Activity activity, String title, final DataContent[] dataContents) {
        if (activity != null && !activity.isFinishing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            if (!TextUtils.isEmpty(title)) {
                builder.title(title);
            }
            // The selection callback is empty, so any reaction to a row has to come from
            // ListDataArrayAdapter or its views.
            builder.adapter(new ListDataArrayAdapter(activity, dataContents, null), new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, final int position, CharSequence text) {
                        }
                    }
            );
            return builder.build();
        }

        return null;
    }

    public static MaterialDialog simpleDialog(Activity activity, final DataModel dataModel) {


        if (activity != null && !activity.isFinishing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            // With a null dataModel the dialog is still built, but without any custom content.
            if (dataModel != null) {
                final LayoutInflater inflater = LayoutInflater.from(activity);
                View customView = inflater.inflate(R.layout.layout_custom_dialog_buttons, null, false);
                if (dataModel.Headers != null && dataModel.Headers.length > 0) {
                    // Only the first header is used, for both the title and the subtitle.
                    if (dataModel.Headers[0].caption != null) {
                        ((TextView) customView.findViewById(R.id.title)).setText(dataModel.Headers[0].caption);
                    }

                    if (dataModel.Headers[0].captionSub != null) {
                        ((TextView) customView.findViewById(R.id.content)).setText(dataModel.Headers[0].captionSub.replaceAll("\\\\n", "\n"));
                    }
                }

                final DataContent[] buttons = dataModel.getContent(activity, null);
                if (buttons != null) {
                    LinearLayout ltButtons = (LinearLayout) customView.findViewById(R.id.lt_buttons);
                    for (final DataContent button : buttons) {
                        // Inflating with attachToRoot false returns the button layout itself with
                        // ltButtons' layout params, and addView below attaches it exactly once.
                        MDButton mdButton = (MDButton) inflater.inflate(R.layout.layout_btn_material, ltButtons, false).findViewById(R.id.button);
                        // Color.parseColor throws IllegalArgumentException if getColorHex returns
                        // text it cannot parse.
                        mdButton.setTextColor(Color.parseColor(XmlUtils.getColorHex(button.editorData)));
                        mdButton.setText(button.text1);
                        mdButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Each listener captures its own DataContent, so subscribers learn
                                // which button was pressed from the event payload.
                                EventBus.getDefault().post(new Event(TAG, EventType.CLICK_ON_LIST_ITEM, button));
                            }
                        });
                        ltButtons.addView(mdButton);
                    }

                }
                // The second argument wraps the custom view in a scroll view, so long text or many
                // buttons stay reachable.
                builder.customView(customView, true);
            }

            return builder.build();
        }

        return null;
    }

    /**
     * Shows the dialog at once and returns nothing; it does nothing if the activity is null or
     * finishing.
     */
    public static void simpleDialog(Activity activity, String title, String text) {
        if (activity != null && !activity.isFinishing()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            if (!TextUtils.isEmpty(title)) {
                builder.title(title);
            }
            builder.content(text)
                    .positiveText(android.R.string.ok)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            dialog.dismiss();
                        }
                    });


            builder.build().show();
        }

    }

    @SuppressWarnings("SameParameterValue")
    public static void showProgressDialog(final Context context, final String message) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog(sProgressDialog);
                // Can be null when the activity is finishing, hence the check before show.
                sProgressDialog = DialogUtils.createIndeterminateDialog((Activity) context, "", message);
                if (sProgressDialog != null) {
                    sProgressDialog.show();
                }
            }
        });
    }

    public static void dismissProgressDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDialog(sProgressDialog);
                // Clearing the reference stops a later hide from acting on a stale dialog and
                // drops the hold on its activity.
                sProgressDialog = null;
            }
        });
    }
}
