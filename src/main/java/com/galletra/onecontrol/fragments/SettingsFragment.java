package com.galletra.onecontrol.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.UI.FavouriteRoomsActivity;
import com.galletra.onecontrol.UI.PIRListActivity;
import com.galletra.onecontrol.UI.PortConfigurationActivity;

/**
 * The settings page of the TabFragment.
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
}
