/*
 * Each call makes a new ServiceHandler, passes it the service method's name and a query string,
 * and reads named fields of the JSON reply into models or a result. Any exception, whether from
 * the network, a missing key or a wrong type, is logged and turned into a fallback: the rows built
 * so far, -1 or "Error". Room and PIR names come back with "~" replaced by a space, so
 * "Living~Room" reads "Living Room". The query values are not encoded. Every call overwrites the
 * response field, so one instance used from several threads at once would share it.
 */
package com.galletra.onecontrol.DataProvider;

import android.content.Context;
import android.util.Log;

import com.galletra.onecontrol.Model.PIRModel;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rooms, relays, PIRs and the user's name through the OneControl web service, for the gateway in
 * Utils.MACID and the phone in Utils.IMEI. Every call blocks: run it off the main thread. The
 * String results are "Success" or "Error", never null.
 */
public class RoomsProvider {
    private static final String TAG = "RoomsProvider";
    /**
     * Set by every call and read only right after it is set, in the same method.
     */
    JSONObject response = null;
    Context context;

    public RoomsProvider(Context context) {
        this.context = context;
    }

    /**
     * The gateway's rooms from GetMacInfo. An error gives the rooms read so far.
     */
    public ArrayList<RoomsModel> getRoomsFromServer() {
        ArrayList<RoomsModel> rooms = new ArrayList<>();
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            String urlParameters = "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI;
            response = serviceHandler.getJSONFromUrl("GetMacInfo", urlParameters);
            JSONArray jRooms = response.getJSONArray("MacInfo");
            for (int i = 0; i < jRooms.length(); i++) {
                JSONObject jRoom = jRooms.getJSONObject(i);
                RoomsModel model = new RoomsModel();
                model.setRoomId(jRoom.getString("RoomId"));
                model.setRoomName(jRoom.getString("RoomName").replace("~", " "));
                model.setNumOfRelays(jRoom.getString("NumOfRelays"));
                rooms.add(model);
            }
        } catch (Exception e) {
            Log.e(TAG, "getRoomsFromServer:-:" + e.getMessage());
        }
        return rooms;
    }

    /**
     * Uses the gateway in Utils.MACID.
     */
    public List<RoomStatusModel> getRoomStatusFromServer(String roomId) {
        return getRoomStatusFromServer(roomId, Utils.MACID);
    }

    /**
     * The relays of one room; macId is the gateway or, for a sub user, the user's UID.
     */
    public List<RoomStatusModel> getRoomStatusFromServer(String roomId, String macId) {
        List<RoomStatusModel> statusList = new ArrayList<>();
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            String urlParameters = "MacId=" + macId + "&IMEI=" + Utils.IMEI + "&RoomId=" + roomId;
            response = serviceHandler.getJSONFromUrl("GetRoomStatus", urlParameters);
            JSONArray jStatus = response.getJSONArray("RoomStatus");
            for (int i = 0; i < jStatus.length(); i++) {
                JSONObject jRoom = jStatus.getJSONObject(i);
                RoomStatusModel model = new RoomStatusModel();
                model.setReceiverId(jRoom.getString("ReceiverId"));
                model.setRoomName(jRoom.getString("RoomName").replace("~", " "));
                model.setStatus(jRoom.getString("Status"));
                // All eight Type and Status keys must be in the row, or the exception drops that
                // room and all later ones. With NumOfRelays 3, all eight pairs are stored, but
                // applianceTypes keeps only Type1 to Type3.
                String[] types = new String[8];
                String[] status = new String[8];
                ArrayList<String> applianceTypes = new ArrayList<>();
                int relays = jRoom.getInt("NumOfRelays");
                for (int j = 0; j < 8; j++) {
                    types[j] = jRoom.getString("Type" + (j + 1));
                    status[j] = jRoom.getString("Status" + (j + 1));
                    if (j < relays) {
                        applianceTypes.add(types[j]);
                    }
                }
                model.setType1(types[0]);
                model.setType2(types[1]);
                model.setType3(types[2]);
                model.setType4(types[3]);
                model.setType5(types[4]);
                model.setType6(types[5]);
                model.setType7(types[6]);
                model.setType8(types[7]);
                model.setStatus1(status[0]);
                model.setStatus2(status[1]);
                model.setStatus3(status[2]);
                model.setStatus4(status[3]);
                model.setStatus5(status[4]);
                model.setStatus6(status[5]);
                model.setStatus7(status[6]);
                model.setStatus8(status[7]);
                model.setApplianceTypeArrLst(applianceTypes);
                statusList.add(model);
            }
        } catch (Exception e) {
            Log.e(TAG, "getRoomStatusFromServer:-:" + e.getMessage());
        }
        return statusList;
    }

    /**
     * Switches relay "1".."8" of the room, "R" the whole room or "M" every room.
     */
    public String getInvokeSwitchFromServer(String roomId, String relayNumber, String macId) {
        // Returns "Success" or "Error" through getResult, read from InvokeSwitchResult.
        return getResult("InvokeSwitch", "MacId=" + macId + "&IMEI=" + Utils.IMEI + "&RoomId=" + roomId + "&RelayNumber=" + relayNumber);
    }

    /**
     * Asks the gateway to report the room's receivers ("0" for all rooms).
     */
    public String CallReceiversStatusCInServer(String roomId, String macId) {
        return getResult("ReceiversStatusC", "MacId=" + macId + "&IMEI=" + Utils.IMEI + "&RoomId=" + roomId);
    }

    /**
     * Unlike the switch and status calls, this always targets the gateway in Utils.MACID.
     */
    public String InvokeAutoRevokeMToServer(String roomId) {
        return getResult("InvokeAutoRevokeM", "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&RoomId=" + roomId);
    }

    /**
     * How many appliances of the gateway are on; -1 when it can't be read.
     */
    public int GetActiveCount() {
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            response = serviceHandler.getJSONFromUrl("GetActiveCount", "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI);
            // The -1 on failure tells a failed read apart from a real count of 0.
            return response.getInt("ActiveCount");
        } catch (Exception e) {
            Log.e(TAG, "GetActiveCount:-:" + e.getMessage());
            return -1;
        }
    }

    /**
     * The name of the phone's user, "~" standing for a space; "Error" when it can't be read.
     */
    public String GetUserName() {
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            response = serviceHandler.getJSONFromUrl("GetUserName", "IMEI=" + Utils.IMEI);
            // The name is returned raw; unlike the room and PIR names, "~" is not replaced here.
            return response.getString("UserName");
        } catch (Exception e) {
            Log.e(TAG, "GetUserName:-:" + e.getMessage());
            return "Error";
        }
    }

    /**
     * The gateway's PIRs, one entry per PIR and room.
     */
    public List<PIRModel> getPirs() {
        List<PIRModel> pirs = new ArrayList<>();
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            response = serviceHandler.getJSONFromUrl("GetPIRs", "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI);
            JSONArray jPirs = response.getJSONArray("PIRs");
            for (int i = 0; i < jPirs.length(); i++) {
                JSONObject jPir = jPirs.getJSONObject(i);
                PIRModel model = new PIRModel();
                // RoomId is read as an int here, while the rooms keep theirs as strings. Relays
                // stays as the server's string.
                model.setPirNumber(jPir.getInt("PirNumber"));
                model.setPirName(jPir.getString("PirName").replace("~", " "));
                model.setRoomId(jPir.getInt("RoomId"));
                model.setRelays(jPir.getString("Relays"));
                pirs.add(model);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPirs:-:" + e.getMessage());
        }
        return pirs;
    }

    /**
     * "Success" when the reply's result has Code 200.
     */
    private String getResult(String method, String urlParameters) {
        try {
            ServiceHandler serviceHandler = new ServiceHandler();
            response = serviceHandler.getJSONFromUrl(method, urlParameters);
            // For example, method "InvokeSwitch" reads InvokeSwitchResult.Code. A code of 404
            // gives "Error", the same as a failed call, so callers can't tell the two apart.
            return response.getJSONObject(method + "Result").getInt("Code") == 200 ? "Success" : "Error";
        } catch (Exception e) {
            Log.e(TAG, method + ":-:" + e.getMessage());
            return "Error";
        }
    }
}
