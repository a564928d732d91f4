package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.GetMacInfoModel;

import java.util.ArrayList;

// Compile skeleton; the dashboard issue makes it draw a row per room.
public class DashboardListAdapter extends BaseAdapter {

    public int mIntSelectedBtnPos;

    public DashboardListAdapter(Context context, ArrayList<GetMacInfoModel> data, OnItemClickListener listener) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
