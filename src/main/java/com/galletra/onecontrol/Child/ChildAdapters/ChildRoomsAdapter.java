/*
 * Shows a list of rooms in a RecyclerView, one card per ChildRoomsModel with its room name and
 * active count. The adapter reads the list it was given on every bind and count, so that list is
 * the live backing data. A tap on a card is handed to the OnItemClickListener together with the
 * card view and the row position.
 */
package com.galletra.onecontrol.Child.ChildAdapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.onecontrol.Child.ChildModels.ChildRoomsModel;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.R;

import java.util.ArrayList;

public class ChildRoomsAdapter extends RecyclerView.Adapter<ChildRoomsAdapter.ChildRoomsViewHolder> {
    Context context;
    /**
     * Overwritten by each onCreateViewHolder call, so it only ever refers to the most recently
     * created holder.
     */
    ChildRoomsViewHolder viewHolder;
    ArrayList<ChildRoomsModel> data;
    OnItemClickListener mListener;
    public ChildRoomsAdapter(Context context, ArrayList<ChildRoomsModel> data,OnItemClickListener mListener) {
        this.context=context;
        this.data=data;
        this.mListener=mListener;
    }

    @Override
    public ChildRoomsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_rooms_adapter, parent, false);

        viewHolder =new ChildRoomsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ChildRoomsViewHolder holder, final int position) {
        holder.tvRoomTitle.setText(data.get(position).getRoomName());
        // Concatenating with an empty string turns the count into text; passing the int straight
        // to setText would make Android read it as a string resource id.
        holder.tvApplianceCount.setText(""+data.get(position).getActiveCount());
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed on is the one captured when this row was bound.
                mListener.onItemClick(holder.cardView,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ChildRoomsViewHolder extends RecyclerView.ViewHolder {
        TextView tvRoomTitle,tvApplianceCount;
        CardView cardView;
        public ChildRoomsViewHolder(View itemView) {
            super(itemView);
            cardView=(CardView)itemView.findViewById(R.id.cardView);
            tvRoomTitle=(TextView)itemView.findViewById(R.id.tvRoomTitle);
            tvApplianceCount=(TextView)itemView.findViewById(R.id.tvApplianceCount);
        }
    }
}
