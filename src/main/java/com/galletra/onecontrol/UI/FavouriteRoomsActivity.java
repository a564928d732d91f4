package com.galletra.onecontrol.UI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.galletra.onecontrol.Adapter.FavouriteRoomsAdapter;
import com.galletra.onecontrol.Adapter.RemoveRoomsAdapter;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.Utils.OneControlPreferences;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Favourite rooms, reached from the settings page. The cached rooms (MAIN_DATA) each get a tick
 * box, ticked for the favourites kept for this gateway; Save keeps the ticks. The favourites are
 * also listed with a delete icon, which unticks the room and keeps the ticks as they then stand.
 */
public class FavouriteRoomsActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    /** The names of the rooms ticked as favourites. */
    public static HashSet<String> favRooms = new HashSet<>();

    OneControlPreferences mPreferences;
    FavouriteRoomsAdapter roomsAdapter;
    RemoveRoomsAdapter removeAdapter;
    ArrayList<RoomsModel> favourites = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_rooms);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Favourite Rooms");
        mPreferences = new OneControlPreferences(this);

        ArrayList<RoomsModel> data = Utils.getCachedRooms(getApplicationContext());
        // The adapter empties favRooms, so the kept choice is put back after it is built.
        roomsAdapter = new FavouriteRoomsAdapter(this, data, this);
        favRooms.addAll(mPreferences.getFavRooms(mPreferences.getMACAddress()));
        for (RoomsModel room : data) {
            if (favRooms.contains(room.getRoomName())) {
                favourites.add(room);
            }
        }
        removeAdapter = new RemoveRoomsAdapter(this, favourites, this);

        setList(R.id.recycler_view, roomsAdapter);
        setList(R.id.remove_recycler_view, removeAdapter);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    private void setList(int id, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = (RecyclerView) findViewById(id);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        mPreferences.storeFavRooms(mPreferences.getMACAddress(), favRooms);
        finish();
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.ivDelete:
                favRooms.remove(favourites.remove(position).getRoomName());
                mPreferences.storeFavRooms(mPreferences.getMACAddress(), favRooms);
                removeAdapter.remove(position);
                roomsAdapter.notifyDataSetChanged();
                break;
        }
    }
}
