/*
 * Lists rooms as cards, each with a three-state checkbox that reflects the room's setting value,
 * and writes user check changes back into that RoomsModel. A tap on the title or the checkbox
 * reaches the listener with the position captured at bind time. The constructor also replaces
 * SubuserRoomsActivity.childRooms with a new empty set, so creating this adapter clears whatever
 * that shared set held.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galletra.onecontrol.Child.SubuserRoomsActivity;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.buildware.widget.indeterm.IndeterminateCheckBox;

import java.util.HashSet;
import java.util.List;

public class PIRSettingAdapter extends RecyclerView.Adapter<PIRSettingAdapter.PIRSettingViewHolder> {

    /**
     * One flag is shared by all rows. After any checkbox is touched, check changes are recorded
     * for every row.
     */
    private boolean isCbChecked;
    Context context;
    private int mIntRelaySize = 0;
    private Typeface tf, tf1;
    private OnItemClickListener mListener;
    private List<RoomsModel> data;
    /**
     * Keeps only the holder created most recently.
     */
    private PIRSettingViewHolder viewHolder;

    public PIRSettingAdapter(Context context, List<RoomsModel> data, OnItemClickListener listener) {
        this.context = context;
        this.data = data;
        this.mListener = listener;
        SubuserRoomsActivity.childRooms = new HashSet<>();
        tf = Typeface.createFromAsset(context.getAssets(), "settings_font.ttf");
        tf1 = Typeface.createFromAsset(context.getAssets(), "onecontrolfont.ttf");
    }

    @Override
    public PIRSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pir_setting_adapter, parent, false);
        viewHolder = new PIRSettingViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final PIRSettingViewHolder holder, final int position) {
        Animation animationLeft = AnimationUtils.loadAnimation(context,R.anim.left_to_right);
        Animation animationRight = AnimationUtils.loadAnimation(context,R.anim.right_to_left);
        if(position%2==0){
            holder.cardView.startAnimation(animationLeft);
        }else{
            holder.cardView.startAnimation(animationRight);
        }
        // 0 means unchecked, 1 checked and 2 indeterminate. Any other value leaves the box as it
        // was, which on a recycled holder is the previous row's state. The previous row's listener
        // is dropped first, so these calls write nothing back.
        holder.pirRoomCb.setOnCheckedChangeListener(null);
        if (data.get(position).getSettingCheckIn3Ways() == 0) {
            holder.pirRoomCb.setChecked(false);
        } else if (data.get(position).getSettingCheckIn3Ways() == 1) {
            holder.pirRoomCb.setChecked(true);
        } else if (data.get(position).getSettingCheckIn3Ways() == 2) {
            holder.pirRoomCb.setIndeterminate(true);
        }
        holder.tvRoomTitle.setText(data.get(position).getRoomName());
        holder.tvRoomTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the value captured at bind time, not one read at tap time.
                mListener.onItemClick(holder.tvRoomTitle, position);
            }
        });

        // The click goes to the listener for the same position that the check listener below
        // updates, so the order in which the two run decides which value the caller sees.
        holder.pirRoomCb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(holder.pirRoomCb, position);
            }
        });

        // Returning false leaves the click and the toggle to the checkbox. This listener only
        // marks the change as a user action.
        holder.pirRoomCb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isCbChecked = true;
                return false;
            }
        });

        holder.pirRoomCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The value is written only after a touch: checking stores 1 and unchecking stores
                // 0. Value 2 is only read during binding and is never written here.
                if (isCbChecked) {
                    if (isChecked) {
                        data.get(position).setSettingCheckIn3Ways(1);
                    } else {
                        data.get(position).setSettingCheckIn3Ways(0);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class PIRSettingViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvRoomTitle;
        IndeterminateCheckBox pirRoomCb;

        public PIRSettingViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            tvRoomTitle = (TextView) itemView.findViewById(R.id.app_symbol_tv);
            pirRoomCb = (IndeterminateCheckBox) itemView.findViewById(R.id.app_cb_status);
        }
    }
}
