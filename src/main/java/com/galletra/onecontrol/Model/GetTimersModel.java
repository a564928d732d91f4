/*
 * Holds one timer as plain fields with getters and setters, and parses nothing. relays and
 * serverTime stay raw strings, so callers must read relays by timertype and parse serverTime in
 * the yyyyMMddHHmm form. Until set, every boolean is false, id and timertype are 0, and the
 * strings are null.
 */
package com.galletra.onecontrol.Model;

/**
 * One timer of the gateway. Timertype 1 is the whole house, 2 room-wise (relays "2,5" are room
 * ids) and 3 appliance-wise (relays "2:1,3" are a room and its appliances). ServerTime is
 * yyyyMMddHHmm; action is on (true) or off; the days say when a repeating timer runs.
 */
public class GetTimersModel {

    int id;
    String name;
    String execTime;
    String serverTime;
    /**
     * One string serves all three timer types, so its meaning can only be read together with
     * timertype. The class never checks that the two agree.
     */
    String relays;
    /**
     * The default of 0 matches none of the types 1, 2 or 3 until setTimertype is called.
     */
    int timertype;
    /**
     * The day flags are stored apart from this flag. Setting isRepeat to false does not clear
     * them, and setting a day does not turn repeat on.
     */
    boolean isRepeat;
    boolean isAction;
    boolean isStatus;
    /**
     * The seven day flags are independent, so any mix, including none, can be stored.
     */
    boolean isSunday;
    boolean isMonday;
    boolean isTuesday;
    boolean isWednesday;
    boolean isThursday;
    boolean isFriday;
    boolean isSaturday;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExecTime() {
        return execTime;
    }

    public void setExecTime(String execTime) {
        this.execTime = execTime;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getRelays() {
        return relays;
    }

    public void setRelays(String relays) {
        this.relays = relays;
    }

    public int getTimertype() {
        return timertype;
    }

    public void setTimertype(int timertype) {
        this.timertype = timertype;
    }

    public boolean isRepeat() {
        return isRepeat;
    }

    /**
     * The boolean fields carry an "is" prefix, while their accessors are named isX and setX, such
     * as isRepeat and setRepeat.
     */
    public void setRepeat(boolean isRepeat) {
        this.isRepeat = isRepeat;
    }

    public boolean isAction() {
        return isAction;
    }

    public void setAction(boolean isAction) {
        this.isAction = isAction;
    }

    public boolean isStatus() {
        return isStatus;
    }

    public void setStatus(boolean isStatus) {
        this.isStatus = isStatus;
    }

    public boolean isSunday() {
        return isSunday;
    }

    public void setSunday(boolean isSunday) {
        this.isSunday = isSunday;
    }

    public boolean isMonday() {
        return isMonday;
    }

    public void setMonday(boolean isMonday) {
        this.isMonday = isMonday;
    }

    public boolean isTuesday() {
        return isTuesday;
    }

    public void setTuesday(boolean isTuesday) {
        this.isTuesday = isTuesday;
    }

    public boolean isWednesday() {
        return isWednesday;
    }

    public void setWednesday(boolean isWednesday) {
        this.isWednesday = isWednesday;
    }

    public boolean isThursday() {
        return isThursday;
    }

    public void setThursday(boolean isThursday) {
        this.isThursday = isThursday;
    }

    public boolean isFriday() {
        return isFriday;
    }

    public void setFriday(boolean isFriday) {
        this.isFriday = isFriday;
    }

    public boolean isSaturday() {
        return isSaturday;
    }

    public void setSaturday(boolean isSaturday) {
        this.isSaturday = isSaturday;
    }
}
