/*
 * Holds one appliance-control entry as raw strings, each with a getter and setter, plus a click
 * handler that only logs. Nothing is validated or parsed here, so callers must interpret the text
 * themselves.
 */
package com.galletra.onecontrol.mqtt.model;

import android.util.Log;
import android.view.View;

public class ApplianceControlModel {
    private static final String TAG = ApplianceControlModel.class.getSimpleName();
    private String autoRevoke;
    /**
     * Despite their names, the ArrLst fields each hold a single String, not a list; any splitting
     * into parts is left to callers.
     */
    private String dimmingArrLst;
    private String statusArrLst;
    private String typeArrLst;
    private String roomID;
    private String fifth;

    /**
     * Only writes a log line at error level; the view argument is not used.
     */
    public void onClickAppliance(View view) {
        Log.e(TAG, "onClickAppliance called");
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(String fifth) {
        this.fifth = fifth;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getAutoRevoke() {
        return autoRevoke;
    }

    public void setAutoRevoke(String autoRevoke) {
        this.autoRevoke = autoRevoke;
    }

    public String getDimmingArrLst() {
        return dimmingArrLst;
    }

    public void setDimmingArrLst(String dimmingArrLst) {
        this.dimmingArrLst = dimmingArrLst;
    }

    public String getTypeArrLst() {
        return typeArrLst;
    }

    public void setTypeArrLst(String typeArrLst) {
        this.typeArrLst = typeArrLst;
    }

    public String getStatusArrLst() {
        return statusArrLst;
    }

    public void setStatusArrLst(String statusArrLst) {
        this.statusArrLst = statusArrLst;
    }
}
