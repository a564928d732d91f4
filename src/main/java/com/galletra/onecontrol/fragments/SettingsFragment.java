/*
 * Wires three fixed entries that each start an activity with no extras. The room list is rebuilt
 * from Utils.getCachedRooms on every resume rather than in onCreateView, so it follows the cache
 * each time the page comes back. Both room actions pass the same list and the tapped position, but
 * in different forms.
 */
package com.galletra.onecontrol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galletra.onecontrol.Adapter.RoomsAdapter;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.UI.ApplianceControlActivity;
import com.galletra.onecontrol.UI.FavouriteRoomsActivity;
import com.galletra.onecontrol.UI.PIRListActivity;
import com.galletra.onecontrol.UI.PortConfigurationActivity;
import com.galletra.onecontrol.UI.RoomActivity;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

/**
 * The settings page of the TabFragment: the sensors, PIR and favourite rooms screens, and the
 * gateway's rooms.
 */
public class SettingsFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_page, container, false);
        view.findViewById(R.id.settings_sensors).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PortConfigurationActivity.class));
            }
        });
        view.findViewById(R.id.settings_pir).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PIRListActivity.class));
            }
        });
        view.findViewById(R.id.tvFavouriteRooms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), FavouriteRoomsActivity.class));
            }
        });
        return view;
    }

    /**
     * Lists the rooms MainActivity cached in MAIN_DATA. A tap on a room's name opens it in
     * ApplianceControlActivity; its status button opens RoomActivity at that room, to swipe
     * through all rooms.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Read again on each resume, so rooms cached while another screen was open show up here.
        final ArrayList<RoomsModel> rooms = Utils.getCachedRooms(getActivity());
        // With no cached rooms the list is left as it is: an adapter from an earlier resume stays,
        // and a first visit shows no rooms.
        if (rooms == null) {
            return;
        }
        // getView is non-null here because onResume runs after onCreateView has returned the view.
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.settings_rooms_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The status list is always empty, so the adapter gets no status data for any room.
        recyclerView.setAdapter(new RoomsAdapter(rooms, new ArrayList<RoomStatusModel>(), getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    case R.id.tvTitle:
                        // Here the rooms travel as a parcelable list extra placed straight on the
                        // intent.
                        Intent intent = new Intent(getActivity(), ApplianceControlActivity.class);
                        intent.putParcelableArrayListExtra("Data_serialize", rooms);
                        intent.putExtra("ROOM_POSITION", position);
                        startActivity(intent);
                        break;
                    case R.id.btnStatus:
                        // RoomActivity instead gets the list serialised inside a nested Bundle
                        // under "Data", with the position as a separate extra; these are the same
                        // keys PagerFragment reads from its arguments.
                        Bundle data = new Bundle();
                        data.putSerializable("Data_serialize", rooms);
                        Intent intentPager = new Intent(getActivity(), RoomActivity.class);
                        intentPager.putExtra("Data", data);
                        intentPager.putExtra("ROOM_POSITION", position);
                        startActivity(intentPager);
                        // Clicks from any other view fall through the switch and do nothing.
                        break;
                }
            }
        }));
    }
}
