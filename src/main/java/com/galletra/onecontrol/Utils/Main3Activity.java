/*
 * Lists the rooms and their active counts, filled by two MQTT request/reply rounds. onResume sends
 * "H" through MqttConnectionManagerService. A reply containing "RoomsInfo" rebuilds
 * roomsInfoMqttModelArr and triggers a second request, "h". A reply containing "ActiveC" writes
 * counts into the matching rooms of that same list and then binds it to the ListView. The list is
 * the only state the parsers share, so counts can attach only to rooms from the most recent
 * RoomsInfo reply.
 */
package com.galletra.onecontrol.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.mqtt.MqttConnectionManagerService;
import com.galletra.onecontrol.mqtt.MyResultReceiver;
import com.galletra.onecontrol.mqtt.adapter.RoomsListAdapter;
import com.galletra.onecontrol.mqtt.model.RoomsInfoMqttModel;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Main3Activity extends AppCompatActivity implements MyResultReceiver.Receiver {


    private MyResultReceiver mReceiver;
    private static final String TAG = Main3Activity.class.getSimpleName();
    ListView mRoomListView;
    /**
     * Replaced wholesale by parseRoomsInfo and updated in place by parseActiveCounts.
     */
    ArrayList<RoomsInfoMqttModel> roomsInfoMqttModelArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

        // Created once, on the UI thread, and reused for both requests.
        mReceiver = new MyResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        mRoomListView = (ListView) findViewById(R.id.recycler_view);
        roomsInfoMqttModelArr = new ArrayList<>();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Counts can only attach to rooms already parsed, so "h" is sent once the RoomsInfo reply
        // has been handled.
        callMqtt("H");
    }

    /**
     * When no network is available, a dialog is shown and the message is dropped. It is not queued
     * or retried.
     */
    private void callMqtt(String strMsg) {
        if (Utils.isNetworkAvailable(Main3Activity.this)) {
            Intent intent = new Intent(Intent.ACTION_SYNC, null, Main3Activity.this, MqttConnectionManagerService.class);
            intent.putExtra("receiver", mReceiver);
            intent.putExtra("msg", strMsg);
            startService(intent);
        } else {
            Utils.showMessageDialog("No Internet", Main3Activity.this);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Every reply is logged at error level before it is dispatched.
        String strBody = resultData.getString("result");
        Log.e(TAG, "strBody:-:" + strBody);
        assert strBody != null;
        // RoomsInfo is checked first, so a body containing both markers goes to parseRoomsInfo
        // only.
        if (strBody.contains("RoomsInfo")) {
            parseRoomsInfo(strBody);
            // Sent even when parsing failed or matched nothing, in which case the counts reply has
            // no rooms to attach to.
            callMqtt("h");
        } else if (strBody.contains("ActiveC")) {
            parseActiveCounts(strBody);
        }
    }


    /**
     * Each "{...}" segment after an "ActiveC" header is one room id and its count. Ids are
     * compared as strings, so "02" does not match "2". Rooms missing from the reply keep their
     * earlier count.
     */
    private void parseActiveCounts(String strBody) {
        Log.e(TAG, "strBody:-:" + strBody);
        String result = "";
        try {
            String[] arrS = strBody.split(Pattern.quote("{"));
            for (int i = 0; i < arrS.length; i++) {
                if (i == 0) {
                    result = arrS[i].replace(":", "").trim();
                } else if (result.equals("ActiveC")) {
                    String rooms;
                    if (arrS[i].contains("}")) {
                        rooms = arrS[i].replace("}", "");
                    } else {
                        rooms = arrS[i];
                    }
                    // "2;5;" gives room "2" count "5", and "12;10;" room "12" count "10": the id
                    // runs up to the first ";". A count of "?" becomes "0".
                    int idEnd = rooms.indexOf(";");
                    rooms = rooms.replace(";", "");
                    if (roomsInfoMqttModelArr != null) {
                        for (int j = 0; j < roomsInfoMqttModelArr.size(); j++) {
                            if (roomsInfoMqttModelArr.get(j).getRoomId().equals(rooms.substring(0, idEnd))) {
                                String s = !rooms.substring(idEnd).equals("?") ?
                                        rooms.substring(idEnd) : "0";
                                roomsInfoMqttModelArr.get(j).setCount(s);
                            }
                        }
                    }
                }
            }
            // Reached only when the whole body parsed without an exception.
            setDataToListView();
        } catch (Exception e1) {
            Log.e(TAG, "Exception:-:" + e1.getMessage());
        }

    }

    /**
     * A new adapter is built on each call. With an empty list the ListView keeps its previous
     * adapter.
     */
    private void setDataToListView() {
        if (roomsInfoMqttModelArr != null && roomsInfoMqttModelArr.size() > 0) {
            RoomsListAdapter adapter = new RoomsListAdapter(Main3Activity.this, roomsInfoMqttModelArr);
            adapter.notifyDataSetChanged();
            mRoomListView.setAdapter(adapter);
        }
    }

    /**
     * Example: "RoomsInfo:{1;Hall}{2;Kitchen}" gives ("1","Hall") and ("2","Kitchen"). Each reply
     * starts the list afresh.
     */
    private void parseRoomsInfo(String strBody) {
        // The list is replaced before parsing, so a failure partway leaves only the rooms parsed
        // so far, and a wrong header leaves it empty.
        roomsInfoMqttModelArr = new ArrayList<>();
        try {
            String result = "";
            String[] arrS = strBody.split(Pattern.quote("{"));
            for (int i = 0; i < arrS.length; i++) {
                RoomsInfoMqttModel roomsInfoMqttModel = new RoomsInfoMqttModel();
                if (i == 0) {
                    // The header must equal "RoomsInfo" exactly once ":" is removed and the text
                    // is trimmed. Merely containing it, as onReceiveResult checks, is not enough.
                    result = arrS[i].replace(":", "").trim();
                } else if (result.equals("RoomsInfo")) {
                    String rooms;
                    if (arrS[i].contains("}")) {
                        rooms = arrS[i].replace("}", "");
                    } else {
                        rooms = arrS[i];
                    }
                    int idEnd = rooms.indexOf(";");
                    // Every ";" is removed, not just the first, so "3;Bed;1" gives id "3" and name
                    // "Bed1".
                    rooms = rooms.replace(";", "");
                    roomsInfoMqttModel.setRoomId(rooms.substring(0, idEnd));
                    roomsInfoMqttModel.setRoomName(rooms.substring(idEnd));
                    roomsInfoMqttModelArr.add(roomsInfoMqttModel);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }
    }
}
