/*
 * Shows a RecyclerView list of room names, each row with a delete icon. The constructor copies
 * each room's name from data into mDataSet, and only that list feeds binding and the item count. A
 * tap on the icon hands the row's current position to the listener, and remove then drops that
 * name and animates the row out.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;

import java.util.ArrayList;
import java.util.List;

public class RemoveRoomsAdapter extends RecyclerView.Adapter<RemoveRoomsAdapter.RemoveRoomsViewHolder> {
    /**
     * Filled once in the constructor, in the order of data; only remove changes it afterwards.
     */
    private final List<String> mDataSet = new ArrayList<>();
    private Context mContext;
    List<RoomsModel> data;
    OnItemClickListener mListener;

    public RemoveRoomsAdapter(Context context, List<RoomsModel> data, OnItemClickListener listener) {
        mContext = context;
        this.data = data;
        mListener = listener;

        for(int i=0;i<data.size();i++){
            mDataSet.add(data.get(i).getRoomName());
        }
    }

    public class RemoveRoomsViewHolder extends RecyclerView.ViewHolder{
        TextView tvRoomTitle;
        ImageView ivDelete;
        public RemoveRoomsViewHolder(View itemView) {
            super(itemView);
            tvRoomTitle = (TextView) itemView.findViewById(R.id.tvRoomTitle);
            ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
        }
    }

    @Override
    public RemoveRoomsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.remove_row_view, parent, false);
        return new RemoveRoomsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RemoveRoomsViewHolder holder, final int position) {
        holder.tvRoomTitle.setText(mDataSet.get(position));

        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition reflects earlier removals, so after row 0 is removed the row
                // first bound at 1 reports 0. It returns RecyclerView.NO_POSITION while an update
                // is still pending.
                mListener.onItemClick(holder.ivDelete, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void remove(int position) {
        // Only the name list shrinks and data keeps its entries, so after one removal a position
        // here no longer indexes the same room in data.
        mDataSet.remove(position);
        notifyItemRemoved(position);
    }
}
