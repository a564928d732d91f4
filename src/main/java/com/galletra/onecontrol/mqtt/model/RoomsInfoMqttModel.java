package com.galletra.onecontrol.mqtt.model;

/**
 * A room's id and name from a RoomsInfo message, with its active count from ActiveC.
 */
public class RoomsInfoMqttModel {

    String roomId;
    String roomName;
    String count;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
