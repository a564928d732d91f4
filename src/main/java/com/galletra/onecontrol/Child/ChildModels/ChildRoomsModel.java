/*
 * Holds one room's name, number, relay count and count of active appliances, and can be put in a
 * Parcel so it can travel in an Intent or Bundle. The Parcel constructor reads the fields in the
 * same order writeToParcel writes them.
 */
package com.galletra.onecontrol.Child.ChildModels;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One room a sub user may use, as GetSubUserRooms gives it.
 */
public class ChildRoomsModel implements Parcelable {

    String roomName;
    String roomNumber;
    int noOfRelays;
    int activeCount;

    public ChildRoomsModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering one side without the other
     * shifts every later value into the wrong field.
     */
    protected ChildRoomsModel(Parcel in) {
        roomName = in.readString();
        roomNumber = in.readString();
        noOfRelays = in.readInt();
        activeCount = in.readInt();
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild objects and arrays
     * from a Parcel.
     */
    public static final Creator<ChildRoomsModel> CREATOR = new Creator<ChildRoomsModel>() {
        @Override
        public ChildRoomsModel createFromParcel(Parcel in) {
            return new ChildRoomsModel(in);
        }

        @Override
        public ChildRoomsModel[] newArray(int size) {
            return new ChildRoomsModel[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomName);
        dest.writeString(roomNumber);
        dest.writeInt(noOfRelays);
        dest.writeInt(activeCount);
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }

    public int getNoOfRelays() {
        return noOfRelays;
    }

    public void setNoOfRelays(int noOfRelays) {
        this.noOfRelays = noOfRelays;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }
}
