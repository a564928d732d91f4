/*
 * Binds a list of MacUsersModel entries to cards that show a display name and a coloured side
 * strip chosen from each entry's LOV value. Taps on a card and on the delete icon both go to one
 * OnItemClickListener. The listener can tell them apart by the view it receives along with the
 * bound position. The list is read directly on every bind and count, so the adapter must be
 * notified whenever its contents change.
 */
package com.galletra.onecontrol.Child.ChildAdapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Child.ChildModels.MacUsersModel;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.R;

import java.util.List;

public class MacUsersAdapter  extends   RecyclerView.Adapter<MacUsersAdapter.MacUserViewHolder>{
    Context context;
    OnItemClickListener listener;
    List<MacUsersModel> data;
    public MacUsersAdapter(Context context, OnItemClickListener listener, List<MacUsersModel>data){
        this.context=context;
        this.listener=listener;
        this.data=data;
    }

    @Override
    public MacUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mac_user, parent, false);
        return new MacUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MacUserViewHolder holder, final int position) {
        // LOV 1 selects cyan2 and LOV 2 selects superusercolor; any other value, including 0 or a
        // negative number, falls through to subusercolor.
        if(data.get(position).getLOV()==1){
            holder.lineIndication.setBackgroundColor(context.getResources().getColor(R.color.cyan2));
        }
        else if(data.get(position).getLOV()==2){
            holder.lineIndication.setBackgroundColor(context.getResources().getColor(R.color.superusercolor));
        }
        else{
            holder.lineIndication.setBackgroundColor(context.getResources().getColor(R.color.subusercolor));
        }
        // getMacName must not return null here, because contains on the next line would throw.
        String macName = data.get(position).getMacName();
        // Each tilde becomes a space for display, so "Living~Room" shows as "Living Room"; a name
        // without a tilde is shown unchanged.
        holder.tvSubUserName.setText(macName.contains("~") ? macName.replace("~", " ") : macName);
        // The delete icon is hidden on every bind, so the click listener set below can only fire
        // once the icon is made visible again.
        holder.ivSubUserDelete.setVisibility(View.GONE);
        holder.ivSubUserDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the icon itself rather than the card lets the listener treat this tap as
                // a delete request.
                listener.onItemClick(holder.ivSubUserDelete,position);
            }
        });
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(holder.cardView,position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public  class MacUserViewHolder extends RecyclerView.ViewHolder {
        TextView tvSubUserName,lineIndication;
        ImageView ivSubUserDelete;
        CardView cardView;
        RelativeLayout rlMain;
        public MacUserViewHolder(View itemView) {
            super(itemView);
            rlMain=(RelativeLayout)itemView.findViewById(R.id.rlMain);
            ivSubUserDelete=(ImageView)itemView.findViewById(R.id.ivSubUserDelete);
            tvSubUserName=(TextView)itemView.findViewById(R.id.tvSubUserName);
            cardView=(CardView)itemView.findViewById(R.id.cardView);
            lineIndication=(TextView)itemView.findViewById(R.id.lineIndication);
        }
    }
}
