/*
 * Mirrors a GetRoomStatus reply field for field: eight typeN/statusN pairs numbered 1 to 8, plus
 * the room's own status. Every value stays the String the caller set, with no conversion to enums
 * or booleans. Readers must therefore compare the text themselves: a type letter such as "A" or
 * "@", or "true" for a relay that is on. applianceTypeArrLst is a separate list supplied by the
 * caller and is not built from type1..type8 here.
 */
package com.galletra.onecontrol.Model;

import java.util.ArrayList;

/**
 * One room's relays as GetRoomStatus gives them: the type code of each relay (A..I, @ for none),
 * whether it is on ("true"), and the room's auto revoke state (status).
 */
public class RoomStatusModel {

    String receiverId;
    String roomName;
    /**
     * This is room-level state, kept apart from status1..status8, which describe single relays.
     */
    String status;
    /**
     * type1..type8 pair with status1..status8 by their number, so typeN and statusN always
     * describe the same relay. Fields the caller never sets stay null.
     */
    String type1;
    String type2;
    String type3;
    String type4;
    String type5;
    String type6;
    String type7;
    String type8;
    /**
     * Because the states are Strings, a check such as "true".equals(status1) is false for null and
     * for "TRUE", and that relay then reads as off.
     */
    String status1;
    String status2;
    String status3;
    String status4;
    String status5;
    String status6;
    String status7;
    String status8;
    /**
     * Set only through its setter, which keeps the caller's list reference. Changing type1..type8
     * later does not update this list.
     */
    ArrayList<String> applianceTypeArrLst;

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType1() {
        return type1;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public String getType2() {
        return type2;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public String getType3() {
        return type3;
    }

    public void setType3(String type3) {
        this.type3 = type3;
    }

    public String getType4() {
        return type4;
    }

    public void setType4(String type4) {
        this.type4 = type4;
    }

    public String getType5() {
        return type5;
    }

    public void setType5(String type5) {
        this.type5 = type5;
    }

    public String getType6() {
        return type6;
    }

    public void setType6(String type6) {
        this.type6 = type6;
    }

    public String getType7() {
        return type7;
    }

    public void setType7(String type7) {
        this.type7 = type7;
    }

    public String getType8() {
        return type8;
    }

    public void setType8(String type8) {
        this.type8 = type8;
    }

    public String getStatus1() {
        return status1;
    }

    public void setStatus1(String status1) {
        this.status1 = status1;
    }

    public String getStatus2() {
        return status2;
    }

    public void setStatus2(String status2) {
        this.status2 = status2;
    }

    public String getStatus3() {
        return status3;
    }

    public void setStatus3(String status3) {
        this.status3 = status3;
    }

    public String getStatus4() {
        return status4;
    }

    public void setStatus4(String status4) {
        this.status4 = status4;
    }

    public String getStatus5() {
        return status5;
    }

    public void setStatus5(String status5) {
        this.status5 = status5;
    }

    public String getStatus6() {
        return status6;
    }

    public void setStatus6(String status6) {
        this.status6 = status6;
    }

    public String getStatus7() {
        return status7;
    }

    public void setStatus7(String status7) {
        this.status7 = status7;
    }

    public String getStatus8() {
        return status8;
    }

    public void setStatus8(String status8) {
        this.status8 = status8;
    }

    public ArrayList<String> getApplianceTypeArrLst() {
        return applianceTypeArrLst;
    }

    public void setApplianceTypeArrLst(ArrayList<String> applianceTypeArrLst) {
        this.applianceTypeArrLst = applianceTypeArrLst;
    }
}
