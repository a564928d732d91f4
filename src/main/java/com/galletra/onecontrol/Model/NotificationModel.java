/*
 * Pairs a macId string with an errorCode string; both are set and read through plain accessors
 * with no checks.
 */
package com.galletra.onecontrol.Model;

public class NotificationModel {

    String macId;
    String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMacId() {
        return macId;
    }

    public void setMacId(String macId) {
        this.macId = macId;
    }

}
