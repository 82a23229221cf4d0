/*
 * Runs a chain of named actions, taken from a DataContent row or from a single menu item.
 * mainProcess handles only the first action and then recurses on a copy of the rest of the chain.
 * The part of the first action's name before any colon picks what happens: a ProcessInterface
 * handler runs, a server call is made on a background thread, or ChildListDataActivity is opened
 * or refreshed. Notify, confirm and spi actions hand the rest of the chain to a callback, while
 * every other case carries on with it at once. Every step uses the one Activity given to the
 * constructor.
 */
package com.daldeto.doctoreleks.manager;

import android.app.Activity;

import com.daldeto.doctoreleks.ProcessImplementation.ProcessConfirmation;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessGetPdf;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessInterface;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessMoveToMainMenu;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessNotifycation;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessOpenMap;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessOpenUrl;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessPhoneCall;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessSendEmail;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessSkypeCall;
import com.daldeto.doctoreleks.ProcessImplementation.ProcessSyncCalendar;
import com.daldeto.doctoreleks.activity.ChildListDataActivity;
import com.daldeto.doctoreleks.activity.LoginActivity;
import com.daldeto.doctoreleks.activity.MainActivity;
import com.daldeto.doctoreleks.model.ActionXml.ActionListModel;
import com.daldeto.doctoreleks.model.ActionXml.ActionModel;
import com.daldeto.doctoreleks.model.DataContent;
import com.daldeto.doctoreleks.model.MenuItem;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.server.WebServerMethods;

import java.util.ArrayList;
import java.util.Arrays;

public class ActionManager {

    /**
     * Context for every handler and every screen start. It also steers the default branch, since
     * from MainActivity or LoginActivity any unmatched name opens a new list screen.
     */
    private final Activity activity;

    public ActionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reading the row's action or actionXml may throw. An empty chain returns true; otherwise the
     * result says only whether the first action was handled.
     */
    public boolean process(DataContent dataContent) throws Exception {
        ActionListModel listOfAction = dataContent.retrieveActionListModel();
        return mainProcess(listOfAction);
    }

    public void processMenuItem(MenuItem menuItem) {
        // The parameters are copied into an ArrayList because Arrays.asList is fixed-size, and
        // notify or confirm may add a message parameter to ParamList.
        ActionModel actionModel = new ActionModel(menuItem.action, new ArrayList<RequestParameter>(Arrays.asList(menuItem.getRequestParametersSafe())));
        ActionListModel listOfAction = new ActionListModel(actionModel);
        mainProcess(listOfAction);
    }

    /**
     * Returns true for an empty list, otherwise whether the first action matched a handler. Only
     * index 0 is processed here; the tail goes to executeMainProcessForOtherActions, either at the
     * end of this method or from a callback.
     */
    private boolean mainProcess(final ActionListModel listOfAction) {

        boolean result = true;
        boolean isProcessed = false;
        boolean needToExecuteOtherAction = true;
        ProcessInterface processInterface = null;
        if (listOfAction.ActionList.size() >= 1) {
            final ActionModel actionModel = listOfAction.ActionList.get(0);
            // Example: "notify:Saved" searches "notify", while a name without a colon is used
            // whole. The switch ignores case, but the "spi" and "spz" prefix checks below are
            // case-sensitive.
            String searchAction = actionModel.Name.contains(":") ? actionModel.Name.substring(0, actionModel.Name.indexOf(':')) : actionModel.Name;
            switch (searchAction.toLowerCase()) {

                case "call":
                    processInterface = new ProcessPhoneCall();
                    break;
                case "skype":
                    processInterface = new ProcessSkypeCall();
                    break;
                case "email":
                    processInterface = new ProcessSendEmail();
                    break;
                case "url":
                    processInterface = new ProcessOpenUrl();
                    break;
                case "map":
                    processInterface = new ProcessOpenMap();
                    break;
                case "notify":
                    // The rest of the chain is not run at the end of this method; it is wrapped in
                    // afterNotification and given to ProcessNotifycation, which decides when it
                    // runs.
                    needToExecuteOtherAction = false;
                    Runnable afterNotification = new Runnable() {
                        @Override
                        public void run() {
                            executeMainProcessForOtherActions(listOfAction);
                        }
                    };
                    processInterface = new ProcessNotifycation(afterNotification);
                    // Text after the first colon becomes the "message" parameter, so
                    // "notify:Saved" gives "Saved". With no colon, indexOf returns -1,
                    // substring(0) keeps the whole name, and the message is just "notify".
                    actionModel.ParamList.add(new RequestParameter("message", actionModel.Name.substring(actionModel.Name.indexOf(':') + 1, actionModel.Name.length())));
                    break;
                case "confirm":
                    needToExecuteOtherAction = false;
                    Runnable afterConfirmation = new Runnable() {
                        @Override
                        public void run() {
                            executeMainProcessForOtherActions(listOfAction);
                        }
                    };
                    processInterface = new ProcessConfirmation(afterConfirmation);
                    actionModel.ParamList.add(new RequestParameter("message", actionModel.Name.substring(actionModel.Name.indexOf(':') + 1, actionModel.Name.length())));
                    break;
                case "getdocumentpdf":
                    processInterface = new ProcessGetPdf();
                    break;
                case "movetomainmenu":
                case "back":
                    processInterface = new ProcessMoveToMainMenu();
                    break;
                case "sync":
                    processInterface = new ProcessSyncCalendar();
                    break;
                default:
                    // Server-data actions: the request runs on a new thread, and the remaining
                    // actions start only after getServerData has returned. Its return value is not
                    // used.
                    if (searchAction.startsWith("spi")) {
                        needToExecuteOtherAction = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                WebServerMethods.getServerData(activity, actionModel.Name, actionModel.ParamList.toArray(new RequestParameter[actionModel.ParamList.size()]));
                                // the rest of the chain shows dialogs and starts screens: back on the UI thread
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        executeMainProcessForOtherActions(listOfAction);
                                    }
                                });
                            }
                        }).start();
                    } else if (activity instanceof MainActivity || activity instanceof LoginActivity) {
                        // From the main or login screen, any other name, including spz ones, opens
                        // a new list screen with the action's name and parameters.
                        ChildListDataActivity.start(activity, actionModel.Name, actionModel.ParamList.toArray(new RequestParameter[actionModel.ParamList.size()]));
                        isProcessed = true;
                    } else if (searchAction.startsWith("spz")) {
                        isProcessed = true;
                        // If the current list screen already shows this exact action name and
                        // parameter list, it reloads in place instead of stacking an identical
                        // screen.
                        if (activity instanceof ChildListDataActivity && ((ChildListDataActivity) activity).isActionAndParamsEqualTo(actionModel.Name, actionModel.ParamList)) {
                            ((ChildListDataActivity) activity).RefreshListData();
                        } else {
                            ChildListDataActivity.start(activity, actionModel.Name, actionModel.ParamList.toArray(new RequestParameter[actionModel.ParamList.size()]));
                        }
                    } else {
                        // An unknown name outside the main and login screens runs nothing, and the
                        // method returns false; the rest of the chain still proceeds.
                        isProcessed = false;
                    }
            }

            if (processInterface != null) {
                // ParamList is converted only after any message parameter has been added above, so
                // notify and confirm handlers receive it.
                processInterface.execute(activity, actionModel.ParamList.toArray(new RequestParameter[actionModel.ParamList.size()]));
                isProcessed = true;
            }

            // False for notify, confirm and spi actions, whose callbacks continue the chain
            // themselves.
            if (needToExecuteOtherAction) {
                executeMainProcessForOtherActions(listOfAction);
            }

            result = isProcessed;
        }

        return result;
    }

    /**
     * Each step sees its own action at index 0, and a chain of length one stops here. Example: [a,
     * b, c] runs a, then [b, c], then [c].
     */
    private void executeMainProcessForOtherActions(final ActionListModel listOfAction) {
        // execute processes for other actions
        if (listOfAction.ActionList.size() >= 2) {
            ActionListModel otherActions = new ActionListModel();
            // The subList view is copied into a new ArrayList, so the tail is no longer backed by
            // the original list.
            otherActions.ActionList = new ArrayList<>(listOfAction.ActionList.subList(1, listOfAction.ActionList.size()));
            mainProcess(otherActions);
        }
    }
}
