/*
 * Collects app-wide helpers: keyboard control, logging and toasts, toolbar setup, a Play Services
 * check and a per-user encrypted file cache. The cache names each file by hashing a server method
 * together with its menuguid and rolename parameters. It keeps the file in a directory named by
 * the hashed login under the external "resourses" files, and passes bodies through
 * SecurityProvider encryption on write and decryption on read. clearUsersData removes such a
 * directory, and storeDocumentToExternalStorage writes downloaded documents into the same base
 * folder after a path check.
 */
package com.daldeto.doctoreleks.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.daldeto.doctoreleks.AppApplication;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.model.FileModel;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.security.SecurityProvider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;

public class Utils {

    public static final String TAG = Utils.class.getSimpleName();

    public static boolean isKeyboardVisible(Context context) {
        // isActive() reports whether the input method is active for any view, not whether the
        // keyboard is actually drawn on screen.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    public static void closeSoftKeyboard(Context context) {
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast requires the context to be an Activity; when nothing has focus, a fresh View
        // stands in so there is a view to take a window token from.
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            view = new View(context);
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void clearUsersData(Context context, String username) {
        // User directories are named by getHashFromString of the login under the external
        // "resourses" files, as getUserDirectory makes them; only direct children are deleted, so a
        // subdirectory keeps the directory itself from being removed.
        File dir = new File(context.getExternalFilesDir("resourses"), getHashFromString(username));
        if (dir.exists()) {
            for (File file : dir.listFiles()) {
                file.delete();
            }
            dir.delete();
        }
    }

    public static String getHashFromString(String value) {
        String hashedValue = null;
        if (!TextUtils.isEmpty(value)) {
            // The sign is folded into a leading digit: "a" has hashCode 97 and gives "097", while
            // a hash of -5 gives "15". Integer.MIN_VALUE stays negative after negation and gives
            // "1-2147483648". Null or empty input gives null.
            int hash = value.hashCode();
            if (hash < 0) {
                hash *= -1;
                hashedValue = "1" + String.valueOf(hash);
            } else {
                hashedValue = "0" + String.valueOf(hash);
            }
        }
        return hashedValue;
    }

    public static String getFileSources(Context context, String serverMethod, RequestParameter[] parameters) throws IOException {
        String body = null;

        File directory = getUserDirectory(context);
        // A null name comes from an empty method name with no matching parameters; then no file is
        // looked up and null is returned.
        String fileName = getHashedFileName(serverMethod, parameters);
        if (fileName != null) {
            File file = new File(directory, fileName);
            if (file.exists()) {
                body = new IOHelper().getFileSources(file);
                // An existing but empty file is returned as "" without going through decryption.
                if (!TextUtils.isEmpty(body)) {
                    body = SecurityProvider.getEncryption().decryptOrNull(body);
                }
            }
        }

        return body;
    }

    public static void writeFileSources(Context context, String fileName, String body) throws IOException {
        if (!TextUtils.isEmpty(body)) {
            String encriptedBody = SecurityProvider.getEncryption().encryptOrNull(body);
            if (!TextUtils.isEmpty(encriptedBody)) {
                File directory = getUserDirectory(context);
                File file = new File(directory, fileName);
                // The previous cache entry is removed before the new ciphertext is written; an
                // empty body or an empty encryption result leaves the old file in place.
                if (file.exists()) {
                    file.delete();
                }

                new IOHelper().writeFileSources(file, encriptedBody);
            }
        }
    }

    private static File getUserDirectory(Context context) {
        // Signed-out users all share the "anonymous" directory; mkdir creates only this last
        // level.
        String userLogin = Prefs.isAuthenticated() ? UserInfoHolder.getUserInfo().userLogin : "anonymous";
        File directory = new File(context.getExternalFilesDir("resourses"), getHashFromString(userLogin));
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory;
    }

    public static String getHashedFileName(String serverMethod, RequestParameter[] parameters) {
        String serverMethodNameWithParameters = serverMethod;
        if (parameters != null) {
            for (RequestParameter param : parameters) {
                if (!TextUtils.isEmpty(param.name)) {
                    // Names match case-insensitively but are appended as given. All other
                    // parameters are ignored, so requests that differ only in them share one cache
                    // file. For example, "GetMenu" with MenuGuid "42" hashes the string
                    // "GetMenuMenuGuid42".
                    if (param.name.toLowerCase().equals("menuguid")) {
                        serverMethodNameWithParameters += param.name;
                        if (!TextUtils.isEmpty(param.value)) {
                            serverMethodNameWithParameters += param.value;
                        }
                    } else if (param.name.toLowerCase().equals("rolename")) {
                        // A null rolename value is appended as the text "null".
                        serverMethodNameWithParameters += param.name + param.value;
                    }
                }
            }
        }

        return Utils.getHashFromString(serverMethodNameWithParameters);
    }

    public static File storeDocumentToExternalStorage(FileModel file) throws IOException {
        File baseDir = AppApplication.getAppContext().getExternalFilesDir("resourses");
        File fileDest = new File(baseDir, file.name);
        String basePath = (baseDir != null ? baseDir : new File("")).getCanonicalPath();
        String destPath = fileDest.getCanonicalPath();
        // The separator is appended so that a sibling folder such as "resourses2" cannot pass as a
        // prefix. A name like "../x.pdf" resolves outside the folder and throws before anything is
        // written. When baseDir is null, the check compares against the canonical working
        // directory.
        if (!destPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
            throw new IOException("File name resolves outside of the documents directory: " + file.name);
        }
        new IOHelper().writeFileSources(fileDest, file.getBody());

        return fileDest;
    }

    public static void exception(String tag, Exception e, String msg) {
        // When the exception has no message, its toString is used; a null exception logs "msg -
        // null".
        Log.e(tag,
                msg + " - " + ((e != null && e.getMessage() != null) ? e.getMessage() : e), e);
    }

    public static void exception(String tag, Exception e) {
        Log.e(tag,
                ((e != null && e.getMessage() != null) ? e.getMessage() : ""), e);
    }

    public static void exception(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void toaster(String message) {
        Toast.makeText(AppApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void toaster(int messageId) {
        Toast.makeText(AppApplication.getAppContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    public static Gson createGsonBuilder() {
        // serializeNulls writes null fields as JSON null instead of leaving them out.
        return new GsonBuilder().serializeNulls().create();
    }

    public static void initActionBar(AppCompatActivity activity) {
        if (activity != null) {
// get our toolbar by id
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            // findViewById finds the toolbar only once the activity's content view holds it, so
            // call this after setContentView.
            activity.setSupportActionBar(toolbar);
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setHomeButtonEnabled(true);
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    public static boolean isGooglePlayServicesAvailable(final Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any result other than SUCCESS returns false, whether or not the error is
        // user-resolvable.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
            }
            return false;
        }
        return true;
    }
}
