/*
 * Static gateway to the web service, where each server call is a POST made by postServerMethod,
 * which adds the stored token once a login has set one. tryToLogin obtains that token, and
 * getServerData, getPdfDocument and getImageFile write replies to local cache files. The document
 * and image paths first ask the server for a timestamp to decide whether a cached copy is current.
 * The HTTP client, the token and the last error code and body are static and shared by all
 * callers.
 */
package com.daldeto.doctoreleks.server;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.daldeto.doctoreleks.R;
import com.daldeto.doctoreleks.data.FileModelBuilder;
import com.daldeto.doctoreleks.data.UserInfoHolder;
import com.daldeto.doctoreleks.model.FileModel;
import com.daldeto.doctoreleks.model.LoginResult;
import com.daldeto.doctoreleks.model.RequestParameter;
import com.daldeto.doctoreleks.model.ServerRequest;
import com.daldeto.doctoreleks.model.TokenHolder;
import com.daldeto.doctoreleks.utils.Constants;
import com.daldeto.doctoreleks.utils.IOHelper;
import com.daldeto.doctoreleks.utils.Prefs;
import com.daldeto.doctoreleks.utils.Utils;
import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class WebServerMethods {

    /**
     * Status code and body of the last failed response; every postServerMethod call clears them
     * first, so they only describe the most recent request.
     */
    private static String sErrorBody;
    /**
     * Created lazily and discarded after any failure, so the next request builds a fresh client.
     */
    private static OkHttpClient sOkHttpClient;
    private static int sErrorCode;
    /**
     * Null until a login returns an access token; while set, it goes out as the Authorization
     * header on every request.
     */
    private static TokenHolder sTokenHolder;

    public static TokenHolder getTokenHolder(){
        return sTokenHolder;
    }

    public static LoginResult tryToLogin(String userLogin, String userPassword) {
        String serverMethodName = "token";

        // the installation id is appended to the login name; the values are URL-encoded as form fields
        String tokenString = String.format("UserName=%s@@@%s&Password=%s&grant_type=password", Uri.encode(userLogin), Uri.encode(Constants.INSTALLATION_ID), Uri.encode(userPassword));

        // Cleared first so the token request carries no old Authorization header and a failed
        // login leaves no token behind.
        sTokenHolder = null;
        LoginResult result = null;

        ServerUrlsHolder serverUrlsHolder = new ServerUrlsHolder();
        String baseServerUrl = serverUrlsHolder.getBaseServerUrl();
        if (!TextUtils.isEmpty(baseServerUrl)) {
            String requestUrl = baseServerUrl + "/" + serverMethodName;
            try {
                //post request string
                String response = postServerMethod(requestUrl, tokenString);
                if (!TextUtils.isEmpty(response)) {
                    result = getLoginResultFromResponse(response);
                    // Only a reply with an access token installs a TokenHolder; a parsed reply
                    // without one is still returned to the caller.
                    if (!TextUtils.isEmpty(result.accessToken)) {
                        sTokenHolder = new TokenHolder(result.accessToken, result.tokenType);
                    }
                }
            } catch (IOException e) {
                // on a 400 error the error body is parsed as the login result
                if (sErrorCode == Constants.WebServerMethods.BAD_REQUEST && !TextUtils.isEmpty(sErrorBody)) {
                    result = getLoginResultFromResponse(sErrorBody);
                }
            }
        }
        return result;
    }

    /**
     * A new Gson per call; a reply that does not parse throws an unchecked exception, which
     * tryToLogin does not catch.
     */
    private static LoginResult getLoginResultFromResponse(String response){
        Gson gson = new Gson();
        return gson.fromJson(response, LoginResult.class);
    }

    public static Boolean tryToChangePassword(String resetString) {
        return false;
    }

    /**
     * The cache file name is hashed from the method name and the caller's parameters before Login
     * is appended, so it does not depend on the signed-in user.
     */
    public static boolean getServerData(Context context, String serverMethodName, RequestParameter[] additionalParameters) {
        String hashedFileName = Utils.getHashedFileName(serverMethodName, additionalParameters);
        return getServerData(context, serverMethodName, additionalParameters, hashedFileName);
    }

    protected static boolean getServerData(Context context, String serverMethodName, RequestParameter[] additionalParameters, String hashedFileName){
        ArrayList<RequestParameter> requestParameters = new ArrayList<>();
        if (additionalParameters!=null)
            requestParameters.addAll(Arrays.asList(additionalParameters));
        if (Prefs.isAuthenticated()) {
            requestParameters.add(new RequestParameter("Login", UserInfoHolder.getUserInfo().userLogin));
        }

        boolean result = false;
        // The request uses the method name cut after its first colon, while the hash above used
        // the full name.
        String source = getServerData(prepareServerMethodName(serverMethodName), requestParameters.toArray(new RequestParameter[requestParameters.size()]));
        if (!TextUtils.isEmpty(source)) {
            try {
                Utils.writeFileSources(context, hashedFileName, source);
                result = true;
            } catch (IOException e) {
                result = false;
                Toast.makeText(context, "getServerData :error", Toast.LENGTH_LONG).show();
            }
        }

        return result;
    }

    /**
     * Drops everything up to and including the first colon, so "list:getOrders" becomes
     * "getOrders" and "a:b:c" becomes "b:c"; null and names without a colon pass through
     * unchanged.
     */
    private static String prepareServerMethodName(String name){
        String result = name;
        if(result != null){
            int index = result.indexOf(':');
            if (index >= 0){
                result = result.substring(index + 1);
            }
        }
        return result;
    }

    /**
     * True when the cached documentId + ".json" is current or a fresh copy was downloaded and
     * written; the timestamp check and any download both contact the server, and anonymous users
     * send the login "anonymous".
     */
    public static boolean getPdfDocument(Context context, String documentId, String presentation) {
        String fileSources = null;

        try {
            fileSources = Utils.getFileSources(context, documentId + ".json", null);
        } catch (IOException e) {
        }
        String login;

        if (Prefs.isAuthenticated()) {
            login = UserInfoHolder.getUserInfo().userLogin;
        } else {
            login = "anonymous";
        }
        if (!TextUtils.isEmpty(fileSources)) {
            return !isFileNeedToUpdate(login, documentId, fileSources) || downloadDocument(context, login, documentId, presentation);
        }
        return downloadDocument(context, login, documentId, presentation);
    }

    public static boolean getImageFile(Context context, String imageId) {
        // Keeps the text after the last slash, so "img/a/pic.png" gives "pic.png"; with no slash
        // lastIndexOf returns -1 and the whole id is kept.
        String fileId = imageId.substring(imageId.lastIndexOf('/') + 1, imageId.length());
        String fileSources = null;

        try {
            fileSources = Utils.getFileSources(context, fileId, null);
        } catch (IOException e) {
        }
        String login;

        if (Prefs.isAuthenticated()) {
            login = UserInfoHolder.getUserInfo().userLogin;
        } else {
            login = "anonymous";
        }
        if (!TextUtils.isEmpty(fileSources)) {
            // The bare file name is the cache key and the timestamp query id, while the download
            // gets the full imageId.
            return !isFileNeedToUpdate(login, fileId, fileSources) || downloadImageFile(context, login, imageId);
        }
        return downloadImageFile(context, login, imageId);
    }

    /**
     * Any missing piece forces a refresh: no saved model, no server reply, an empty saved body, a
     * blank saved timestamp, or timestamps that differ. The server is queried even when the cache
     * cannot be parsed, because both models are built before the test.
     */
    private static boolean isFileNeedToUpdate(String login, String documentId, String fileSources) {
        FileModel savedModel = FileModelBuilder.getFileModel(fileSources);
        FileModel serverModel = getFileModelFromServer(login, documentId);
        return savedModel == null || serverModel == null || savedModel.isBodyEmpty() || TextUtils.isEmpty(savedModel.timeStamp) ||
                !savedModel.timeStamp.equals(serverModel.timeStamp);
    }

    /**
     * Queries getDocumentPdf without includeBody, unlike downloadDocument; image files also come
     * here, with their file name as documentID, and an empty reply gives null.
     */
    private static FileModel getFileModelFromServer(String login, String documentId) {
        ArrayList<RequestParameter> requestParameters = new ArrayList<RequestParameter>();
        requestParameters.add(new RequestParameter("Login", login));
        requestParameters.add(new RequestParameter("documentID", documentId));
        String serverData = getServerData("getDocumentPdf", requestParameters.toArray(new RequestParameter[requestParameters.size()]));
        return !TextUtils.isEmpty(serverData) ? FileModelBuilder.getFileModel(serverData) : null;
    }

    private static boolean downloadDocument(Context context, String login, String documentID, String presentation) {
        ArrayList<RequestParameter> requestParameters = new ArrayList<RequestParameter>();
        requestParameters.add(new RequestParameter("Login", login));
        requestParameters.add(new RequestParameter("documentID", documentID));
        requestParameters.add(new RequestParameter("includeBody", "1"));
        if (presentation != null) {
            requestParameters.add(new RequestParameter("presentationname", presentation));
        }

        boolean result = false;
        String source = getServerData("getDocumentPdf", requestParameters.toArray(new RequestParameter[requestParameters.size()]));
        if (!TextUtils.isEmpty(source)) {
            try {
                String fileName = Utils.getHashedFileName(documentID + ".json", null);
                Utils.writeFileSources(context, fileName, source);
                result = true;
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    private static boolean downloadImageFile(Context context, String login, String imageName) {
        ArrayList<RequestParameter> requestParameters = new ArrayList<RequestParameter>();
        requestParameters.add(new RequestParameter("Login", login));
        requestParameters.add(new RequestParameter("imagename", imageName));
        requestParameters.add(new RequestParameter("includeBody", "1"));

        boolean result = false;
        String source;
        // A full URL is fetched directly and wrapped into JSON by IOHelper; any other name is
        // requested from the server's getImage method.
        if (URLUtil.isValidUrl(imageName)) {
            String imageBody = IOHelper.GetBase64ImageFromUrl(imageName);
            String name = imageName.substring(imageName.lastIndexOf('/') + 1, imageName.length());
            source = IOHelper.ConvertImageToJson(name, imageBody);
        } else
            source = getServerData("getImage", requestParameters.toArray(new RequestParameter[requestParameters.size()]));
        if (!TextUtils.isEmpty(source)) {
            try {
                String fileName = imageName.substring(imageName.lastIndexOf('/') + 1, imageName.length());
                // With fileName "pic.png", everything from the first "http" up to the first
                // "pic.png" becomes oldName and every copy of that text is deleted, leaving only
                // the bare name in the stored JSON; this runs only when that name occurs after the
                // first "http".
                if (source.contains("http") && source.indexOf(fileName) > source.indexOf("http")) {
                    String oldName = source.substring(source.indexOf("http"), source.indexOf(fileName));
                    String newName = "";
                    source = source.replace(oldName, newName);
                }
                fileName = Utils.getHashedFileName(fileName, null);
                Utils.writeFileSources(context, fileName, source);
                result = true;
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Wraps the name and parameters in a ServerRequest, so the JSON also carries the installation
     * id, and posts it to /run when the is_auth preference is set or to /runanonymous otherwise.
     * An exception or a missing base URL gives null and an empty reply gives "", and callers treat
     * both alike through TextUtils.isEmpty.
     */
    private static String getServerData(String methodName, RequestParameter[] additionalParameters) {
        ServerRequest serverRequest = new ServerRequest(methodName, additionalParameters);

        Gson gson = new Gson();
        String json = gson.toJson(serverRequest);

        String response = null;
        String serverMethodUrl = "";

        ServerUrlsHolder serverUrlsHolder = new ServerUrlsHolder();
        String baseServerUrl = serverUrlsHolder.getBaseServerUrl();
        if (!TextUtils.isEmpty(baseServerUrl)) {
            serverMethodUrl = baseServerUrl + (Prefs.getBooleanProperty(R.id.is_auth) ? "/run" : "/runanonymous");
            try {
                //post for response string
                response = postServerMethod(serverMethodUrl, json);
                if (!TextUtils.isEmpty(response)) {
                    return response;
                }
            } catch (Exception e) {
                response = null;
            }
        }
        return response;
    }

    private static boolean isMethodAnonymous(String methodName) {
        return methodName != null ? methodName.toLowerCase().contains("spzibwanonymous") : false;
    }

    /**
     * Accepts only a reply that, lowercased, equals the expected pong JSON exactly, so extra
     * whitespace fails it. Going through postServerMethod, it also resets the shared error fields
     * and sends any held token.
     */
    public static boolean pingWebServiceByUrl(String serverUrl) {
        String response;
        boolean result = false;

        try {
            String requestUrl = serverUrl + "/ping";
            //post request string

            response = postServerMethod(requestUrl, Constants.WebServerMethods.PING_BODY);
            if (!TextUtils.isEmpty(response) && response.toLowerCase().equals("{\"pong\":[{\"pong\":\"pong\"}]}")) {
                result = true;
            }
        } catch (IOException e) {
            System.out.println(e);
        }

        return result;
    }

    /**
     * Clears the error fields, posts the text with a JSON content type and returns the reply body.
     * On a network exception or a non-2xx status the shared client is dropped; for a bad status
     * the code and body are saved before an IOException is thrown, which is how tryToLogin reads a
     * 400 reply.
     */
    private static String postServerMethod(String postMethodUrl, String json) throws IOException {
        sErrorCode = 0;
        sErrorBody = null;

        Request.Builder requestBuilder = new Request.Builder()
                .url(postMethodUrl)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
        if (sTokenHolder != null) {
            requestBuilder = requestBuilder.addHeader("Authorization", sTokenHolder.getAuthorizationHeader());
        }
        Request request = requestBuilder.build();
        OkHttpClient client = getOkHttpClient(postMethodUrl);
        Response response;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            sOkHttpClient = null;
            throw e;
        }

        if (!response.isSuccessful()) {
            sOkHttpClient = null;
            sErrorCode = response.code();
            sErrorBody = response.body().string();
            throw new IOException("Unexpected code " + response);
        }

        return response.body().string();
    }

    /**
     * Connect and read timeouts both use DEFAULT_TIMEOUT_SEC; the client is rebuilt only after
     * postServerMethod sets it to null.
     */
    private static OkHttpClient getOkHttpClient(String methodUrl) {
        if (sOkHttpClient == null) {
            sOkHttpClient = new OkHttpClient();
            sOkHttpClient.setConnectTimeout(Constants.WebServerMethods.DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
            sOkHttpClient.setReadTimeout(Constants.WebServerMethods.DEFAULT_TIMEOUT_SEC, TimeUnit.SECONDS);
        }

        return sOkHttpClient;
    }
}
