/*
 * Request envelope that Gson writes as name, params and installationId; the installation id is
 * read from Constants each time a request object is built.
 */
package com.daldeto.doctoreleks.model;

import com.daldeto.doctoreleks.utils.Constants;
import com.google.gson.annotations.SerializedName;

public class ServerRequest {

    @SerializedName("name")
    private String mName;

    @SerializedName("params")
    private RequestParameter[] mParameters;

    @SerializedName("installationId")
    private String mInstallationId = Constants.INSTALLATION_ID;

    public ServerRequest(String name, RequestParameter[] parameters) {
        mName = name;
        mParameters = parameters;
    }
}
