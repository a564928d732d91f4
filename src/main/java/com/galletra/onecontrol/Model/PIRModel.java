package com.galletra.onecontrol.Model;

/**
 * One PIR of the gateway in one room, with the relays it switches there (digits, e.g. "123").
 */
public class PIRModel {

    int pirNumber;
    String pirName;
    int roomId;
    String relays;

    public int getPirNumber() {
        return pirNumber;
    }

    public void setPirNumber(int pirNumber) {
        this.pirNumber = pirNumber;
    }

    public String getPirName() {
        return pirName;
    }

    public void setPirName(String pirName) {
        this.pirName = pirName;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getRelays() {
        return relays;
    }

    public void setRelays(String relays) {
        this.relays = relays;
    }
}
