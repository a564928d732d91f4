package com.galletra.onecontrol.Offline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

/**
 * Opened by SelectionActivity when the gateway list can't load and the phone is on the gateway's
 * Wi-Fi. Lists the rooms MainActivity cached in MAIN_DATA; a tapped room opens
 * OfflineAppliancesActivity, which talks to the gateway at OFF_LINE_IP over TCP.
 */
public class OfflineRoomsActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The gateway's address on its Wi-Fi. The start and the tests point it at 127.0.0.1.
     */
    public static String OFF_LINE_IP = "10.10.10.68";
    ListView mRoomListView;
    ArrayList<RoomsModel> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_rooms);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("  Offline");

        data = Utils.getCachedRooms(getApplicationContext());
        // Nothing is cached until MainActivity has loaded the rooms once.
        if (data == null) {
            data = new ArrayList<>();
        }
        ArrayList<String> names = new ArrayList<>();
        for (RoomsModel room : data) {
            names.add(room.getRoomName());
        }
        mRoomListView = (ListView) findViewById(R.id.recycler_view);
        mRoomListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        mRoomListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, OfflineAppliancesActivity.class);
        intent.putExtra("OFF_LINE_ROOM_NAME", data.get(position).getRoomName());
        intent.putExtra("OFF_LINE_ROOM_ID", data.get(position).getRoomId());
        intent.putExtra("OFF_LINE_IP", OFF_LINE_IP);
        startActivity(intent);
    }
}
