/*
 * Supplies a list view with one row per room model, showing the room's name and its appliance
 * count. getView inflates the row layout only when no recycled view is offered. It caches the
 * looked-up child views in a holder stored as the view's tag, and reuses that holder when the row
 * is recycled. The adapter keeps a reference to the list passed to its constructor rather than a
 * copy of it.
 */
package com.galletra.onecontrol.mqtt.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.mqtt.model.RoomsInfoMqttModel;

import java.util.ArrayList;

public class RoomsListAdapter extends BaseAdapter {
    private ArrayList<RoomsInfoMqttModel> roomsInfoMqttModelArrLst;
    private Context context;

    public RoomsListAdapter(Context context, ArrayList<RoomsInfoMqttModel> roomsInfoMqttModelArrLst) {
        this.context = context;
        this.roomsInfoMqttModelArrLst = roomsInfoMqttModelArrLst;
    }

    @Override
    public int getCount() {
        return this.roomsInfoMqttModelArrLst.size();
    }

    @Override
    public Object getItem(int position) {
        return roomsInfoMqttModelArrLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder = null;
        // A null convertView means there is no recycled row. The layout is inflated with
        // attachToRoot false so that the list view attaches the row itself.
        if (view == null) {
            view = inflater.inflate(R.layout.rooms_display_adapter, parent, false);
            holder = new ViewHolder();
            holder.tvRoomTitle = (TextView) view.findViewById(R.id.tvRoomTitle);
            holder.tvApplianceCount = (TextView) view.findViewById(R.id.tvApplianceCount);
            holder.rlRoomsLayout = (RelativeLayout) view.findViewById(R.id.rlRoomsLayout);
            holder.cardView = (CardView) view.findViewById(R.id.cardView);
            view.setTag(holder);
        } else {
            // Recycled rows carry the holder set when they were first inflated, so the
            // findViewById lookups are skipped.
            holder = (ViewHolder) view.getTag();
        }

        // Both text fields are rewritten on every call so that a recycled row never keeps text
        // from its previous position.
        holder.tvRoomTitle.setText(roomsInfoMqttModelArrLst.get(position).getRoomName());
        holder.tvApplianceCount.setText(roomsInfoMqttModelArrLst.get(position).getCount());
        return view;
    }

    /**
     * Holds one row's child views so they are looked up once per inflated row.
     */
    class ViewHolder {

        TextView tvRoomTitle;
        TextView tvApplianceCount;
        RelativeLayout rlRoomsLayout;
        CardView cardView;
    }
}
