/*
 * Static holder filled from XML. Each setter parses the text with Simple XML into an
 * ActionListModel and keeps only the first action, storing its Name or its parameter list. Parse
 * errors and empty lists set the stored value to null instead of throwing. The device token is
 * read from Prefs under the key that RegistrationIntentService writes.
 */
package com.daldeto.doctoreleks.firebase;

import com.daldeto.doctoreleks.model.ActionXml.ActionListModel;
import com.daldeto.doctoreleks.model.ActionXml.ActionModel;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.utils.Prefs;

import org.simpleframework.xml.core.Persister;

/**
 * Holds what a push notification and the portal hand on to the screens: the action a notification
 * asks to open, the agreement page and the device token.
 */
public class Notificator {

    /**
     * Package-private so the registration service writes under the same key.
     */
    static final String DEVICE_TOKEN = "device_token";

    public static String agreementUrl;
    public static String defaultAction;
    public static RequestParameter[] defaultActionParams;

    public static void SetDefaultAction(String actionXml) {
        ActionModel action = readFirstAction(actionXml);
        defaultAction = action != null ? action.Name : null;
    }

    public static void SetDefaultActionParams(String actionXml) {
        ActionModel action = readFirstAction(actionXml);
        defaultActionParams = action != null && action.ParamList != null
                ? action.ParamList.toArray(new RequestParameter[action.ParamList.size()]) : null;
    }

    public static String getDeviceToken() {
        return Prefs.getStringProperty(DEVICE_TOKEN);
    }

    /**
     * Catches every exception, so malformed XML and a null argument both end as null.
     */
    private static ActionModel readFirstAction(String actionXml) {
        try {
            ActionListModel actions = new Persister().read(ActionListModel.class, actionXml);
            return actions.ActionList.isEmpty() ? null : actions.ActionList.get(0);
        } catch (Exception e) {
            return null;
        }
    }
}
