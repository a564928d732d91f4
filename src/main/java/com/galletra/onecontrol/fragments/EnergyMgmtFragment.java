package com.galletra.onecontrol.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.onecontrol.R;

/**
 * The energy management page of the drawer. The gateway reports no energy readings, so it only
 * says so.
 */
public class EnergyMgmtFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.plain_page, container, false);
        ((TextView) view.findViewById(R.id.tvPageText)).setText("Energy management is not available yet.");
        return view;
    }
}
