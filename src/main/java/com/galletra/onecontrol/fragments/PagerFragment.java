/*
 * Builds a ViewPager over the rooms passed in the arguments, one ApplianceAdapter page each, then
 * moves it to the requested room.
 */
package com.galletra.onecontrol.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galletra.onecontrol.Adapter.ApplianceAdapter;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;

import java.util.ArrayList;

/**
 * The rooms of RoomActivity, one ApplianceFragmentTest page per room of "Data_serialize", opened
 * at "ROOM_POSITION", so the user swipes from room to room.
 */
public class PagerFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pager_fragment, container, false);
        // The caller must supply an arguments Bundle. A missing "ROOM_POSITION" reads as 0, the
        // first room.
        ArrayList<RoomsModel> listData = (ArrayList<RoomsModel>) getArguments().getSerializable("Data_serialize");
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.rooms_pager);
        // The child fragment manager is used because the room pages live inside this fragment.
        viewPager.setAdapter(new ApplianceAdapter(getActivity(), getChildFragmentManager(), listData));
        // This comes after setAdapter because the pager needs the adapter's page count to move to
        // a page.
        viewPager.setCurrentItem(getArguments().getInt("ROOM_POSITION"));
        return view;
    }
}
