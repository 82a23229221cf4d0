/*
 * Five task identifiers, with no data or behavior attached.
 */
package com.daldeto.doctoreleks.model;

public enum ServiceTask {
    GET_USER_MENU,
    REFRESH_LIST_DATA,
    GET_LIST_DATA,
    GET_SETTINGS,
    GET_AUTHENTICATION_CONTROLS
}
