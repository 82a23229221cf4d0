/*
 * Collects app-wide names and settings in nested static classes: intent extra keys, JSON tags,
 * cell template ids, menu request keys, URI prefixes and action names, user database columns, XML
 * tags, server endpoints and request formats, encryption, map and calendar settings.
 * INSTALLATION_ID and APPLICATION_ID are mutable statics read from string resources when the class
 * first loads, so AppApplication's resources must be reachable before any code touches Constants.
 * WebServerMethods.PING_BODY copies INSTALLATION_ID at its own class initialisation, so later
 * reassignments of that field never reach it.
 */
package com.daldeto.doctoreleks.utils;

import android.provider.BaseColumns;
import android.text.TextUtils;

import com.daldeto.doctoreleks.AppApplication;
import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.activity.LicenseActivity;

public class Constants {
        /**
         * Uses the installation_id resource when it is non-empty, otherwise asks
         * LicenseActivity.GetInstallationGuid; UpdateEntitiesService treats an empty value with a
         * non-empty APPLICATION_ID as the case for opening the license screen.
         */
        public static String INSTALLATION_ID = TextUtils.isEmpty(AppApplication.getAppResources().getString(R.string.installation_id))  ?
                LicenseActivity.GetInstallationGuid() :
        AppApplication.getAppResources().getString(R.string.installation_id);
   /**
    * Read once at class load; unlike INSTALLATION_ID it has no fallback, so an empty resource
    * leaves it empty.
    */
   public static String APPLICATION_ID = AppApplication.getAppResources().getString(R.string.application_id);

    public static final long SPLASH_DISPLAY_DELAY = 1000;
    public static final String ICON_FILE_EXT = ".png";
    /**
     * Paired with FINISH_BRACES as matching two-character opening and closing markers.
     */
    public static final String START_BRACES = "{{";
    public static final String FINISH_BRACES = "}}";
    public static final String ANONYMOUS = "anonymous";
    /**
     * Kept exactly as spelled, since a different spelling names a different path segment.
     */
    public static final String RESOURCES_PATH = "resourses";
    public static final String DEFAULT_ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";
    public static final int REQUEST_FOR_RESULT = 12345;
    public static final String ROLE_NAME = "rolename";
    public static final String MENU_GUID = "menuguid";
    public static final String MESSAGE = "message";
    public static final int LOGOUT = 777;

    public static class Login {
        public static final int MIN_PASSWORD_LENGTH = 0;
    }

    /**
     * Extras sent to services or returned to activities
     */
    public static class Extras {
        /**
         * Carries the ServiceTask enum name; UpdateEntitiesService rebuilds the task from it with
         * valueOf, so the value must be a constant's exact name.
         */
        public static final String TASK = "task_name";
        /**
         * The key text differs from the field name; senders and receivers must both use this
         * constant rather than a literal.
         */
        public static final String ACTION = "mAction";
        public static final String PROCESS_SCRIPT = "process_script";
        /**
         * Holds a Parcelable array of RequestParameter that UpdateEntitiesService copies back into
         * a typed array.
         */
        public static final String ACTION_PARAMETERS = "action_parameters";
        public static final String PARENT_ACTIVITY = "parent_activity";
        public static final String SITE_URL = "site_url";
        public static final String SELECTED_ITEM = "selected_item";
        public static final String SELECT_MENU_ITEM = "selecmenuitem";
        public static final String MAP_COORDINATES = "map_coordinates";
        public static final String CHANGE_TITLE = "change_title";
        public static final String HEADER_BUTTON = "header_button";
        public static final String TOOLBAR_TITLE = "toolbar_title";
        public static final String CLEAR_FORM = "clear_form";
        public static final String SELECTED_ITEM_ID = "selected_item_id";
        public static final String VALUES_XML = "values_xml";
        public static final String SEARCH_STRING = "search_string";
        public static final String CURRENT_DATE = "current_date";
        public static final String WITHOUT_DELAY = "without_delay";

    }

    /**
     * Json tags received from the web service
     */
    public static class JsonTag {
        /**
         * JSON keys are case-sensitive, so camelCase values such as menuExpanded and userName must
         * match the server text exactly.
         */
        public static final String HEADER = "header";
        public static final String MENU = "menu";
        public static final String MENU_EXPANDED = "menuExpanded";
        public static final String CALENDAR_ITEM = "calendarItem";
        public static final String SETTING = "setting";
        public static final String USER_NAME = "userName";
    }

    /**
     * Values mix lower case and CamelCase, so any case-sensitive comparison needs the exact text
     * given here.
     */
    public static class CellTemplates {
        public static final String CT1 = "ct1";
        public static final String CT1_GREY = "ct1grey";
        public static final String CT2 = "ct2";
        public static final String CT2_SMALL_CAPTION = "ct2smallcaption";
        public static final String CT3 = "ct3";
        public static final String CT3_RIGHT = "ct3right";
        public static final String CT4 = "ct4";
        public static final String CT6 = "ct6";
        public static final String CT7 = "ct7";
        public static final String CT_Web = "ctweb";
        public static final String CT_BACKGROUND = "CTBackground";
        public static final String CT_BOTTOM_BAR_ITEM = "CTBottomBarItem";
        public static final String CT_CONTENT_HEADER = "CTContentHeader";
        public static final String CT_RIGHT_HEADER_BUTTON = "CTRightHeaderButton";
        public static final String CT_NoCache = "ctnocache";
        public static final String CT_BUTTON = "ctbutton";
        public static final String CT_IMAGE = "ctimage";
        public static final String CT_TAB = "CTTab";
        public static final String CT_TEXT_EDIT = "cttextedit";
        public static final String CT_TEXT_EDIT_WATERMARK = "cttexteditwatermark";
        public static final String CT_BREAK = "ctbreak";
        public static final String CT_DATE_EDIT = "ctdateedit";
        public static final String CT_TIME_EDIT = "cttimeedit";
        public static final String CT_DATETIME_EDIT = "ctdatetimeedit";
        public static final String CT_CHECKBOX_EDIT = "ctcheckboxedit";
        public static final String CT_COMBOBOX_EDIT = "ctcomboboxedit";
        public static final String CT_SPINNER_EDIT = "ctspinneredit";
        public static final String CT_NOTHING_FOUND = "ct_nothing_found";
    }

    /**
     * Request parameters in Drawer Menu
     */
    public static class RequestParam {
        /**
         * Keys in a drawer menu item's request parameters; PRESENTATION holds the same text as
         * WebServerMethods.PRESENTATION.
         */
        public static final String CAPTION = "caption";
        public static final String BROWSERACTION = "browseraction";
        public static final String DOCUMENTID = "documentid";
        public static final String EMBEDDED = "embedded";
        public static final String PRESENTATION = "presentationname";
        public static final String URL = "url";
        public static final String PROCESS_SCRIPT = "processscript";
    }

    /**
     * Request parameters  values in Drawer Menu
     */
    public static class RequestParamValue {
        public static final String SHARE = "share";
    }

    /* As a rule, actions names are taken from attribute <data action="actionName" .../> */
    public static class ActionProvider {
        /**
         * Scheme prefixes that end in a colon, so a target is appended directly, e.g. TEL + "123"
         * gives "tel:123".
         */
        public static final String TEL = "tel:";
        public static final String SKYPE = "skype:";
        /**
         * A suffix for a URI built from the SKYPE prefix; not to be confused with
         * Actions.SKYPE_CALL, which names the action itself.
         */
        public static final String SKYPE_CALL = "?call";
        /**
         * Package and activity class names for building an explicit intent to the external app.
         */
        public static final String SKYPE_PACKAGE = "com.skype.raider";
        public static final String SKYPE_CLASS_NAME = "com.skype.raider.Main";
        public static final String MAILTO = "mailto:";
        public static final String HTTPS = "https://";
        public static final String HTTP = "http://";
        public static final String JSON_EXT = ".json";
        /**
         * MIME type used when handing a PDF document to a viewer.
         */
        public static final String PDF_TYPE = "application/pdf";

        /**
         * Names of supported actions
         */
        public static class Actions {
            public static final String EMAIL = "email";
            public static final String SKYPE_CALL = "skype";
            public static final String CALL = "call";
            public static final String URL = "url";
            public static final String MAP = "map";
            public static final String NOTIFY = "notify";
            public static final String ACTION_SYNC_CALENDAR = "sync";
            public static final String BACK = "back";
            public static final String MULTISELECT = "multiselect";
            public static final String GET_PDF = "getdocumentpdf";
            public static final String CONFIRM = "confirm";
            public static final String MOVE_TO_MAIN_MENU = "movetomainmenu";
        }
    }

    /* Materials for DB USERS */
    public static class Database {
        public static final String DATABASE_NAME = "UsersDatabase.db";

        public static class Users {
            public static final String TABLE_NAME = "users";
            /**
             * BaseColumns._ID is "_id", the column name that Android cursor adapters expect as the
             * row id.
             */
            public static final String ID = BaseColumns._ID;
            public static final String USER_LOGIN = "user_login";
            public static final String USER_NAME = "user_name";
            public static final String USER_PASSWORD = "user_password";
            public static final String REMEMBER_ME = "remember_me";
            /**
             * The order here differs from the field order, and cursor indexes follow it: index 3
             * is REMEMBER_ME and index 4 is USER_PASSWORD.
             */
            public static final String[] COLUMNS = new String[]{ID, USER_LOGIN, USER_NAME, REMEMBER_ME, USER_PASSWORD};
        }
    }

    public static class XmlUtils {
        /**
         * Sentinel -1 marks a key that could not be read as a valid value.
         */
        public static final int INVALID_KEY_VALUE = -1;

        /**
         * Names of Xml tags
         */
        public static class Tag {
            public static final String KEY = "key";
            public static final String TEXT = "text";
            public static final String TEXT_COLOR = "textcolor";
            public static final String MIN = "min";
            public static final String MAX = "max";
            public static final String ITEM = "item";
            public static final String DATA = "data";
        }
    }

    /**
     * Web server addresses, methods and request settings
     */
    public static class WebServerMethods {
        /**
         * Each base ends in /api with no trailing slash, while method constants such as
         * PING_METHOD start with one, so concatenating them gives a single slash, e.g. a path
         * ending in /api/ping.
         */
        public static final String BASE_SERVER_URLS[] = new String[]{
                "https://portal.service.example:443/api",
                "https://portal1.service.example:443/api",
                "https://portal2.service.example:443/api"
        };

        /**
         * The %s is filled from INSTALLATION_ID once, when this nested class initialises; that
         * also forces Constants to load first if it has not already.
         */
        public static final String PING_BODY = String.format("{\"installationId\":'%s'}", Constants.INSTALLATION_ID);
        public static final String INCLUDE_BODY = "includeBody";
        public static final String RUN_METHOD = "/run";
        public static final String RUN_ANONYMOUS = "/runanonymous";
        public static final String PING_METHOD = "/ping";
        public static final String PONG_RESPONCE = "{\"pong\":[{\"pong\":\"pong\"}]}";
        /**
         * Server procedure names passed as the method argument of WebServerMethods.getServerData;
         * GET_USER_MENU_ANONYMUS holds the same text as GET_USER_MENU.
         */
        public static final String GET_USER_MENU = "spzIBWApplicationDetails";
        public static final String GET_USER_MENU_ANONYMUS = "spzIBWApplicationDetails";
        public static final String CALENDAR_EVENTS = "spzIBWApplicationCalendarDetails";
        public static final String GET_AUTHENTICATION_CONTROLS = "spzIBWAnonymousApplicationDetails";
        public static final String IMAGE_NAME = "imagename";
        public static final String DOCUMENT_ID = "documentID";
        public static final String GET_DOCUMENT_PDF = "getDocumentPdf";
        public static final String PRESENTATION = "presentationname";
        public static final String CERTIFICATE_EXT = ".cer";
        public static final String HTTPS = "https://";
        public static final String JSON_EXT = ".json";
        public static final String GET_SETTINGS = "spzIBWApplicationSettingDetails ";
        public static final String TOKEN_METHOD = "/token";
        public static final String TOKEN_STRING = "UserName=%s@@@%s&Password=%s&grant_type=password";
        /**
         * Joins a scheme and a token with one space, e.g. format(AUTHORIZATION_HEADER, "type",
         * "abc") gives "type abc".
         */
        public static final String AUTHORIZATION_HEADER = "%s %s";
        public static final String AUTHORIZATION_HEADER_NAME = "Authorization";
        public static final String CONTENT_TYPE = "application/json; charset=utf-8";
        public static final String GET_IMAGE_FILE = "getImage";
        public static final String USER_LOGIN = "Login";
        public static final String GET_LICENSE_LIST = "getApplicationInstallation";

        /**
         * Timeout in seconds, as its name says.
         */
        public static final long DEFAULT_TIMEOUT_SEC = 30;

        //HTTP error codes
        public static final int BAD_REQUEST = 400;
    }

    /**
     * File encryption settings
     */
    public static class Security {
        public static final boolean ENCRYPT_FILES = true;
        /**
         * Algorithm name in the form that javax.crypto expects; "UTF8" is an alias Java accepts
         * for the UTF-8 charset.
         */
        public static final String DES_ENCRYPTION = "DES";
        public static final String DEFAULT_CHARSET = "UTF8";
    }

    /*  Google Maps API */

    public static class Maps {
        public static final float DEFAULT_MAP_ZOOM = 15;
        /**
         * The two separators are distinct, so text split on one still keeps the other intact
         * inside each piece.
         */
        public static final String CORDINATES_DELIMITER1 = ";";
        public static final String CORDINATES_DELIMITER2 = ",";
    }

    /* Google Calendar API */

    public class Calendar {
        public static final String OTHER_CALENDARS_DOMAIN = "@group.v.calendar.google.com";
        public static final String STRING_DATE_FORMAT_1 = "yyyy-MM-dd";
        public static final String STRING_TIME_FORMAT_1 = "HH:mm";
        /**
         * The quoted T is a literal, and Z appends a numeric zone offset such as +0300;
         * STRING_DATETIME_FORMAT_1 has seconds but no offset.
         */
        public static final String STRING_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mmZ";
        public static final String STRING_DATETIME_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ss";
        public static final int DEFAULT_REMINDER_INTERVAL_IN_MINUTES = 10;
    }
}
