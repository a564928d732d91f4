package com.galletra.onecontrol.Database;

/**
 * One key of an IR appliance: the blaster chip bound to a room's appliance slot and type, the
 * key's name and its learned code (empty until learned).
 */
public class IRAppliancesModel {

    String roomId;
    String chipID;
    String appliance_no;
    String appliance_type;
    String key_name;
    byte[] value;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getChipID() {
        return chipID;
    }

    public void setChipID(String chipID) {
        this.chipID = chipID;
    }

    public String getAppliance_no() {
        return appliance_no;
    }

    public void setAppliance_no(String appliance_no) {
        this.appliance_no = appliance_no;
    }

    public String getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(String appliance_type) {
        this.appliance_type = appliance_type;
    }

    public String getKey_name() {
        return key_name;
    }

    public void setKey_name(String key_name) {
        this.key_name = key_name;
    }

    public byte[] getValue() {
        return value;
    }

    public void setValue(byte[] value) {
        this.value = value;
    }
}
