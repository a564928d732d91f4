/*
 * Turns the list of rooms into dashboard rows. getView reuses a recycled row when it is handed one
 * and rewrites every field on it, including each appliance slot's visibility, so nothing from the
 * row's last room stays behind. One click listener per bind captures the row's position and sends
 * every tap to the listener, which tells the views apart by their ids.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.GetMacInfoModel;
import com.galletra.onecontrol.R;

import java.util.ArrayList;

/**
 * The dashboard's rooms, a row each: name, active count, the appliances as DashboardGridAdapter
 * draws them (its glyph, cyan2 when on, gray when off; slots past the room's appliances hidden),
 * modes 1-3, auto revoke (cyan2 when on) and room-all on the name line. Every tap goes to the
 * listener with the tapped view and the row.
 */
public class DashboardListAdapter extends BaseAdapter {
    /**
     * The eight appliance slots in row order. Slot k shows the room's k-th appliance entry, so a
     * row can show at most eight appliances.
     */
    private static final int[] APPLIANCE_IDS = {R.id.one_tv, R.id.two_tv, R.id.three_tv, R.id.four_tv,
            R.id.five_tv, R.id.six_tv, R.id.seven_tv, R.id.eight_tv};
    /**
     * Views that share the row's click listener besides the appliances: room-all, the three modes
     * and auto revoke.
     */
    private static final int[] OTHER_IDS = {R.id.ll_room_all, R.id.mode_one_tv, R.id.mode_two_tv,
            R.id.mode_three_tv, R.id.auto_revoke_tv};

    public int mIntSelectedBtnPos;

    Context context;
    private ArrayList<GetMacInfoModel> data;
    private OnItemClickListener mListener;
    /**
     * Loaded once per adapter, because every appliance glyph in every row is drawn in this font.
     */
    private final Typeface tf1;
    private LayoutInflater inflater;

    public DashboardListAdapter(Context context, ArrayList<GetMacInfoModel> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.mListener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tf1 = Typeface.createFromAsset(context.getAssets(), "uifont.ttf");
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row still carries the previous room's values, which is why every field below
        // is set on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dashboard_list_item, parent, false);
        }
        // Auto revoke counts as on only for the exact string "1"; null or any other value draws it
        // gray.
        GetMacInfoModel room = data.get(position);
        ((TextView) convertView.findViewById(R.id.room_name_tv)).setText(room.getRoomName());
        ((TextView) convertView.findViewById(R.id.active_count_tv)).setText(String.valueOf(room.getActiveListItemCnt()));
        ((TextView) convertView.findViewById(R.id.auto_revoke_tv)).setTextColor(ContextCompat.getColor(context,
                "1".equals(room.getAutoRevoke()) ? R.color.cyan2 : R.color.gray));

        // Built anew on each bind so the captured position is this row's. It replaces any listener
        // the recycled views kept from another position.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(view, position);
            }
        };
        // Each entry needs at least three characters: the one at index 1 picks the glyph, and the
        // one at index 2 is '1' when the appliance is on. For example, an entry whose third
        // character is '1' draws in cyan2.
        ArrayList<String> appliances = room.getAppDimmTypeStatusArrLst();
        for (int k = 0; k < APPLIANCE_IDS.length; k++) {
            TextView appTv = (TextView) convertView.findViewById(APPLIANCE_IDS[k]);
            // The fragment reads the k-th entry of a tapped appliance, so only existing ones show.
            if (k < appliances.size()) {
                appTv.setVisibility(View.VISIBLE);
                appTv.setTypeface(tf1);
                DashboardGridAdapter.setAppSymbol(appliances.get(k).charAt(1), appTv);
                appTv.setTextColor(ContextCompat.getColor(context, appliances.get(k).charAt(2) == '1' ? R.color.cyan2 : R.color.gray));
                appTv.setOnClickListener(click);
            } else {
                // INVISIBLE rather than GONE keeps the slot's space, so the shown glyphs stay in
                // their columns. With three appliances, slots four to eight are hidden.
                appTv.setVisibility(View.INVISIBLE);
            }
        }
        for (int id : OTHER_IDS) {
            convertView.findViewById(id).setOnClickListener(click);
        }
        return convertView;
    }
}
