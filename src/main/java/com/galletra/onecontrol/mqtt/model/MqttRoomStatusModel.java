package com.galletra.onecontrol.mqtt.model;

import java.util.ArrayList;

/**
 * One room's state from a ReceiverStatus message: the auto revoke flag and a 3-character entry
 * per appliance (dim level, type, on).
 */
public class MqttRoomStatusModel {

    int roomId;
    String autoRevoke;
    ArrayList<String> appDimTypeStatusArrLst;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getAutoRevoke() {
        return autoRevoke;
    }

    public void setAutoRevoke(String autoRevoke) {
        this.autoRevoke = autoRevoke;
    }

    public ArrayList<String> getAppDimTypeStatusArrLst() {
        return appDimTypeStatusArrLst;
    }

    public void setAppDimTypeStatusArrLst(ArrayList<String> appDimTypeStatusArrLst) {
        this.appDimTypeStatusArrLst = appDimTypeStatusArrLst;
    }
}
