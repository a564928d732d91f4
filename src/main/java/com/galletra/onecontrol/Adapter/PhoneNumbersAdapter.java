/*
 * Shows each stored mobile number in a card with a delete icon. A tap on the card or on the icon
 * is passed to one listener together with the row's current adapter position, and the caller tells
 * the two apart by the view. remove edits the caller's list in place and tells the RecyclerView.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.PhoneNumbersModel;
import com.galletra.onecontrol.R;

import java.util.ArrayList;

public class PhoneNumbersAdapter extends RecyclerView.Adapter<PhoneNumbersAdapter.PhoneNoViewHolder> {

    Context context;
    Typeface tf;
    OnItemClickListener mListener;
    ArrayList<PhoneNumbersModel> data;
    boolean isEdit = false;

    public PhoneNumbersAdapter(Context context, ArrayList<PhoneNumbersModel> data, OnItemClickListener listener, boolean isEdit) {
        this.context = context;
        this.data = data;
        this.mListener = listener;
        this.isEdit = isEdit;
        tf = Typeface.createFromAsset(context.getAssets(), "onecontrolfont.ttf");
    }

    @Override
    public PhoneNoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_nos_adapter, parent, false);
        return new PhoneNoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhoneNoViewHolder holder, final int position) {
        holder.tvRoomTitle.setText(data.get(position).getMobileNumber());
        // The delete view is drawn in the loaded font asset, which is set again on every bind.
        holder.ivDelete.setTypeface(tf);
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time, so after a remove the rows below report
                // their shifted index instead of the one they were bound with.
                mListener.onItemClick(holder.cardView,holder.getAdapterPosition());
            }
        });
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onItemClick(holder.ivDelete,holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class PhoneNoViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvRoomTitle, ivDelete;

        public PhoneNoViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            tvRoomTitle = (TextView) itemView.findViewById(R.id.tvRoomTitle);
            ivDelete = (TextView) itemView.findViewById(R.id.ivDelete);
        }
    }

    /**
     * position must be a valid index into the caller's list. The notify call keeps the
     * RecyclerView's count in step with that list.
     */
    public void remove(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }
}
