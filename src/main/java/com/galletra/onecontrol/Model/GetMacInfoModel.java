/*
 * Holds one room's GetMacInfo fields as plain get/set pairs, with no parsing or checks. The raw
 * info string, autoRevoke and the appliance list are set separately by callers, and nothing here
 * keeps them in step with each other.
 */
package com.galletra.onecontrol.Model;

import java.util.ArrayList;

/**
 * One room of the selected gateway as GetMacInfo gives it; Info is the auto revoke flag followed
 * by a 3-character entry per appliance (dim level, type, on).
 */
public class GetMacInfoModel {

    int roomId;
    String roomName;
    int numOfRelays;
    int activeCount;
    String info;
    /**
     * This count is kept apart from activeCount; the class never derives one from the other.
     */
    int activeListItemCnt;
    String autoRevoke;
    /**
     * Filled only through its setter. This class does not split info into entries, and it stores
     * the caller's list reference as given.
     */
    ArrayList<String> appDimmTypeStatusArrLst;
    /**
     * Starts false and changes only through setChecked. No value from the service sets it here.
     */
    boolean isChecked;

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getNumOfRelays() {
        return numOfRelays;
    }

    public void setNumOfRelays(int numOfRelays) {
        this.numOfRelays = numOfRelays;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getActiveListItemCnt() {
        return activeListItemCnt;
    }

    public void setActiveListItemCnt(int activeListItemCnt) {
        this.activeListItemCnt = activeListItemCnt;
    }

    public String getAutoRevoke() {
        return autoRevoke;
    }

    public void setAutoRevoke(String autoRevoke) {
        this.autoRevoke = autoRevoke;
    }

    public ArrayList<String> getAppDimmTypeStatusArrLst() {
        return appDimmTypeStatusArrLst;
    }

    public void setAppDimmTypeStatusArrLst(ArrayList<String> appDimmTypeStatusArrLst) {
        this.appDimmTypeStatusArrLst = appDimmTypeStatusArrLst;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
