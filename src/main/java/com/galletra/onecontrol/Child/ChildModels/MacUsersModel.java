package com.galletra.onecontrol.Child.ChildModels;

/**
 * One gateway row of GetUserMacs: the link id, the gateway's name and UID, and the user's level
 * (LOV 1 master, 2 super user, else sub user).
 */
public class MacUsersModel {

    int id;
    boolean isMaster;
    String macName;
    String uid;
    int LOV;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMaster() {
        return isMaster;
    }

    public void setMaster(boolean isMaster) {
        this.isMaster = isMaster;
    }

    public String getMacName() {
        return macName;
    }

    public void setMacName(String macName) {
        this.macName = macName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getLOV() {
        return LOV;
    }

    public void setLOV(int LOV) {
        this.LOV = LOV;
    }
}
