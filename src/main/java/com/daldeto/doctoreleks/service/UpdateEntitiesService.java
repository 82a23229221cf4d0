/*
 * Runs server synchronisation tasks on the IntentService worker thread and reports the results
 * through EventBus. Callers use one of the static doServiceTask overloads, which pack a
 * ServiceTask name, an optional action string and an optional RequestParameter array into intent
 * extras. onHandleIntent rebuilds the enum, calls WebServerMethods.getServerData with the matching
 * server method and, on success, posts an Event tagged with this class's name. On failure, three
 * tasks post nothing, a refresh posts an event with a null action, and the authentication-controls
 * task opens the license or offline screen instead.
 */
package com.daldeto.doctoreleks.service;

import android.app.IntentService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.daldeto.doctoreleks.activity.LicenseActivity;
import com.daldeto.doctoreleks.activity.OfflineActivity;
import com.daldeto.doctoreleks.firebase.Notificator;
import com.daldeto.doctoreleks.model.Event;
import com.daldeto.doctoreleks.model.EventType;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.model.ServiceTask;
import com.daldeto.doctoreleks.server.WebServerMethods;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.Constants.Extras;

import org.greenrobot.eventbus.EventBus;

public class UpdateEntitiesService extends IntentService {
    /**
     * Serves both as the worker thread name passed to the superclass and as the sender tag on
     * every Event posted here.
     */
    private static final String TAG = UpdateEntitiesService.class.getName();

    /**
     * Set to the application context at the start of each handled intent; the private helpers read
     * it, so they must only run after onHandleIntent has assigned it.
     */
    private Context mContext;

    public UpdateEntitiesService() {
        super(TAG);
    }

    /**
     * Starts the service with the given task.
     */
    @SuppressWarnings("SameParameterValue")
    public static void doServiceTask(Context context, ServiceTask serviceTask) {
        final Intent intentService = new Intent(context, UpdateEntitiesService.class);
        // The task travels as its enum name so that onHandleIntent can restore it with valueOf; a
        // null serviceTask throws here, before anything is started.
        intentService.putExtra(Extras.TASK, serviceTask.toString());
        context.startService(intentService);
    }

    /**
     * For list tasks the action is the server method name itself, and it is echoed back in the
     * result event so that listeners can tell their own responses apart.
     */
    @SuppressWarnings("SameParameterValue")
    public static void doServiceTask(Context context, ServiceTask serviceTask, String action, RequestParameter[] parameters) {
        final Intent intentService = new Intent(context, UpdateEntitiesService.class);
        intentService.putExtra(Extras.TASK, serviceTask.toString());
        intentService.putExtra(Extras.ACTION, action);
        if (parameters != null) {
            // The array is stored as a Parcelable array, which getActionParameters copies back;
            // when parameters is null the extra is left out and the task runs with null
            // parameters.
            intentService.putExtra(Extras.ACTION_PARAMETERS, parameters);

        }

        context.startService(intentService);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = getApplicationContext();
        RequestParameter[] parameters;
        String action;
        // Enum.valueOf throws a NullPointerException if the TASK extra is missing and an
        // IllegalArgumentException for a name that is not a ServiceTask constant.
        ServiceTask serviceTask = ServiceTask.valueOf(intent.getStringExtra(Extras.TASK));
        switch (serviceTask) {
            case GET_USER_MENU:
                RequestParameter[] params = null;
                // A DeviceID parameter is sent only when a non-empty device token exists;
                // otherwise the menu is requested with null parameters.
                String deviceToken = Notificator.getDeviceToken();
                if (!TextUtils.isEmpty(deviceToken)) {
                    final RequestParameter deviceID = new RequestParameter("DeviceID", deviceToken);
                    params = new RequestParameter[]{deviceID};
                }
                if (WebServerMethods.getServerData(mContext, Constants.WebServerMethods.GET_USER_MENU, params)) {
                    EventBus.getDefault().post(new Event(TAG, EventType.USER_MENU_WAS_SYNCED));
                }
                break;
            case GET_LIST_DATA:
                processGetListData(intent);
                break;
            case REFRESH_LIST_DATA:
                processRefreshListData(intent);
                break;
            case GET_SETTINGS:
                // The action is not sent to the server here; it only rides along in
                // SETTINGS_SYNCED so the requester can recognise the reply.
                action = intent.getStringExtra(Extras.ACTION);

                parameters = getActionParameters(intent);
                if (WebServerMethods.getServerData(mContext, Constants.WebServerMethods.GET_SETTINGS, parameters)) {
                    EventBus.getDefault().post(new Event(TAG, EventType.SETTINGS_SYNCED, action));
                }
                break;
            case GET_AUTHENTICATION_CONTROLS:
                if (WebServerMethods.getServerData(mContext, Constants.WebServerMethods.GET_AUTHENTICATION_CONTROLS, null)) {
                    EventBus.getDefault().post(new Event(TAG, EventType.AUTHENTICATION_CONTROLS_RECEIVED));
                } else {
                    // Screen-launch failures are printed and swallowed so that the worker thread
                    // does not crash.
                    try {
                        // Application is known but not yet installed: ask for a license, otherwise go offline
                        if (!TextUtils.isEmpty(Constants.APPLICATION_ID) && TextUtils.isEmpty(Constants.INSTALLATION_ID) ){
                            LicenseActivity.start(mContext);
                        } else{
                            OfflineActivity.start(mContext);
                        }

                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());}


                }

                break;
            // Any other task value is ignored without posting an event.
            default:
        }


    }

    private void processGetListData(Intent intent) {
        String action = intent.getStringExtra(Extras.ACTION);
        // The action doubles as the server method name, so a GET_LIST_DATA intent without an
        // ACTION extra passes null as the method.
        RequestParameter[] parameters = getActionParameters(intent);
        if (WebServerMethods.getServerData(mContext, action, parameters)) {
            EventBus.getDefault().post(new Event(TAG, EventType.LIST_DATA_WAS_SYNCED, action));
        }
    }

    /**
     * getParcelableArrayExtra returns a Parcelable[], which cannot be cast to RequestParameter[];
     * copying into a new typed array works because arraycopy checks each element, e.g. two
     * parcelables produce a RequestParameter[2], and a non-RequestParameter element raises
     * ArrayStoreException.
     */
    private RequestParameter[] getActionParameters(Intent intent) {
        RequestParameter[] parameters = null;
        final Parcelable[] parcelableParameters = intent.getParcelableArrayExtra(Extras.ACTION_PARAMETERS);

        if (parcelableParameters != null) {
            parameters = new RequestParameter[parcelableParameters.length];
            System.arraycopy(parcelableParameters, 0, parameters, 0, parcelableParameters.length);
        }
        return parameters;
    }

    /**
     * Unlike GET_LIST_DATA, this always posts LIST_DATA_WAS_REFRESHED, so a waiting listener is
     * released either way; a null action in the event marks a failed refresh.
     */
    private void processRefreshListData(Intent intent) {
        String action = intent.getStringExtra(Extras.ACTION);
        RequestParameter[] parameters = getActionParameters(intent);
        if (WebServerMethods.getServerData(mContext, action, parameters)) {
            EventBus.getDefault().post(new Event(TAG, EventType.LIST_DATA_WAS_REFRESHED, action));
        } else {
            EventBus.getDefault().post(new Event(TAG, EventType.LIST_DATA_WAS_REFRESHED, null));
        }
    }

    /**
     * Shows a message with Ok and cancel buttons whose listeners are empty, so either button only
     * closes the dialog.
     */
    public void dialogBox(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                })
                .setNegativeButton("cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
