/*
 * Returns to MainActivity and can pass along which menu item to select.
 */
package com.daldeto.doctoreleks.ProcessImplementation;

import android.app.Activity;
import android.content.Intent;

import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.model.RequestParameter;

public class ProcessMoveToMainMenu implements ProcessInterface {

    @Override
    public void execute(Activity activity, RequestParameter[] parameters) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TOP closes activities above an existing MainActivity instead of stacking a new
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Only the first parameter is checked, and only when its name is menu in any case.
        if (parameters.length > 0) {
            if (parameters[0].name.toLowerCase().equals("menu")) {
                intent.putExtra("selecmenuitem", parameters[0].value);
            }
        }

        activity.startActivity(intent);
    }
}
