/*
 * Lists rooms as checkboxes and keeps the ticked room names in the static set
 * FavouriteRoomsActivity.favRooms, where the activity can read them. Each bind labels the box with
 * the room name, attaches a fresh listener that adds or removes that name, and ticks the box by
 * whether the name is already in the set.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.UI.FavouriteRoomsActivity;
import com.galletra.onecontrol.Utils.OneControlPreferences;

import java.util.HashSet;
import java.util.List;

public class FavouriteRoomsAdapter extends RecyclerView.Adapter<FavouriteRoomsAdapter.FavouriteRoomsViewHolder>{

    Context context;

    OnItemClickListener mListener;
    List<RoomsModel> model;

    OneControlPreferences ocPreferences;



    public FavouriteRoomsAdapter(Context context, List<RoomsModel> model, OnItemClickListener listener) {
        this.context = context;
        this.model = model;
        this.mListener=listener;
        ocPreferences = new OneControlPreferences(context);
        // Replaces the shared set with an empty one, so every new adapter starts with no room
        // ticked and drops selections made under an earlier one.
        FavouriteRoomsActivity.favRooms=new HashSet<>();
    }

    @Override
    public FavouriteRoomsViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favourite_rooms_row_view,parent,false);
        return new FavouriteRoomsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FavouriteRoomsViewHolder holder, final int i) {

        // The index i is captured by the listener below; this holds because the listener is
        // replaced on every bind.
        holder.cbRoom.setText(model.get(i).getRoomName());

        holder.cbRoom.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {

                    // Keyed by room name, so two rooms with the same name share one entry and
                    // ticking one shows both ticked on their next bind.
                    FavouriteRoomsActivity.favRooms.add(model.get(i).getRoomName());
                }
                else
                {
                    FavouriteRoomsActivity.favRooms.remove(model.get(i).getRoomName());
                }
            }
        });
        // Set after the listener, so a recycled box shows this room's tick and the listener only
        // confirms what the set holds.
        holder.cbRoom.setChecked(FavouriteRoomsActivity.favRooms.contains(model.get(i).getRoomName()));
    }

    @Override
    public int getItemCount() {
        return model.size();
    }



    public class FavouriteRoomsViewHolder extends RecyclerView.ViewHolder{
        CheckBox cbRoom;
        public FavouriteRoomsViewHolder(View itemView) {
            super(itemView);

            cbRoom = (CheckBox)itemView.findViewById(R.id.cbRoom);
        }
    }
}
