/*
 * Carries one room between screens. Parcelable lets it travel in Intent extras, and Serializable
 * allows the other Java route. The Parcel constructor and writeToParcel must handle the four
 * fields in the same order: roomId, roomName, numOfRelays, then settingCheckIn3Ways. If the orders
 * differ, values move into the wrong fields when unparcelled.
 */
package com.galletra.onecontrol.Model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One room of the selected gateway: id, name and relay count ("6" or "8"). settingCheckIn3Ways
 * holds a PIR's state in the room: 0 no relay, 1 all relays, 2 some.
 */
public class RoomsModel implements Parcelable, Serializable {

    String roomId;
    String roomName;
    /**
     * The relay count is a String, so callers compare it as text, such as "6" or "8", rather than
     * as a number.
     */
    String numOfRelays;
    int settingCheckIn3Ways;

    /**
     * The empty constructor lets callers build a room field by field through the setters.
     */
    public RoomsModel() {
    }

    protected RoomsModel(Parcel in) {
        // The reads must mirror writeToParcel's order in the same sequence; for example, reading
        // roomName first would put the id in the name.
        roomId = in.readString();
        roomName = in.readString();
        numOfRelays = in.readString();
        settingCheckIn3Ways = in.readInt();
    }

    /**
     * Android looks up the static CREATOR field to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<RoomsModel> CREATOR = new Creator<RoomsModel>() {
        @Override
        public RoomsModel createFromParcel(Parcel in) {
            return new RoomsModel(in);
        }

        @Override
        public RoomsModel[] newArray(int size) {
            // The new array holds only nulls, which the framework fills afterwards.
            return new RoomsModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(roomName);
        dest.writeString(numOfRelays);
        dest.writeInt(settingCheckIn3Ways);
    }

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

    public String getNumOfRelays() {
        return numOfRelays;
    }

    public void setNumOfRelays(String numOfRelays) {
        this.numOfRelays = numOfRelays;
    }

    public int getSettingCheckIn3Ways() {
        return settingCheckIn3Ways;
    }

    public void setSettingCheckIn3Ways(int settingCheckIn3Ways) {
        this.settingCheckIn3Ways = settingCheckIn3Ways;
    }
}
