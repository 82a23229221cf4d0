/*
 * Holds an application name and a GUID string; the constructor takes the name first.
 */
package com.daldeto.doctoreleks.model;

public class LicenseInfo {
    public String Guid;
    public String AppName;

    public LicenseInfo(String appName, String guid) {
        this.Guid = guid;
        this.AppName = appName;
    }
}
