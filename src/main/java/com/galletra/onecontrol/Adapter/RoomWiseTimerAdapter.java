/*
 * Lists rooms with a checkbox each, so rooms can be chosen for a timer, or, in the
 * "ApplianceWiseTimer" mode, a room can be opened for its appliances. The constructor reads the
 * timer being edited from static Utils state, turns its relays string into room ids, marks
 * matching rows checked in the model and writes the ids back to Utils.roomIdFromJson. getView
 * binds each row from the model's checked flag and wires touch, check and click listeners that
 * write back to the model and redraw the list. Two flags shared by all rows steer this: mIsTouch
 * gates the writes, and isClickedAnim stops the entry animations once the user has changed
 * something.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.ApplianceWiseTimerActivity;
import com.galletra.onecontrol.Model.GetMacInfoModel;
import com.galletra.onecontrol.Model.GetTimersModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoomWiseTimerAdapter extends BaseAdapter {
    private static final String TAG = "RoomWiseTimerAdapter";
    private List<GetMacInfoModel> data;
    private Context context;
    private LayoutInflater inflater;
    private boolean isClickedAnim;
    private Animation animationLeft, animationRight;
    private boolean mIsVisibleRoomCb;
    public boolean isFirstTime;
    /**
     * Set true by the first touch on any row's layout and never cleared in this class, so it gates
     * model writes only until that first touch.
     */
    private boolean mIsTouch;
    private String mFromWhichStr;


    private String[] mStrRoomIds;
    ArrayList<GetTimersModel> getTimersModelArrLst;
    int cnt = 0;
    int editPosition;

    public RoomWiseTimerAdapter(Context context, ArrayList<GetMacInfoModel> data, String fromWhichStr) {
        this.context = context;
        this.data = data;
        this.mFromWhichStr = fromWhichStr;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        animationLeft = AnimationUtils.loadAnimation(this.context, R.anim.left_to_right);
        animationRight = AnimationUtils.loadAnimation(this.context, R.anim.right_to_left);

        try {
            if (Utils.getTimerModelObj != null) {
                String rooms = Utils.getTimerModelObj.getRelays();

                // Timer type 3 keeps only the part before the first colon as a single room id, so
                // "4:2" gives {"4"}. Type 2 splits a comma list, so "3,5" gives {"3","5"}. Any
                // other type leaves mStrRoomIds null, and nothing is pre-checked.
                if (Utils.timerTypeFromJson == 3) {
                    String[] roomId = rooms.split(":");

                    Utils.roomIdFromJson = mStrRoomIds = new String[]{roomId[0]};
                } else if (Utils.timerTypeFromJson == 2) {
                    Utils.roomIdFromJson = mStrRoomIds = rooms.split(",");
                }
            }
            // Pre-check the rooms already assigned to the timer being edited
            if (mStrRoomIds != null && mStrRoomIds.length > 0) {
                for (int j = 0; j < mStrRoomIds.length; j++) {
                    // A non-numeric id throws NumberFormatException, which the catch below logs.
                    // Rows matched by earlier ids stay checked, and later ids are never applied.
                    int roomId = Integer.parseInt(mStrRoomIds[j]);
                    for (int i = 0; i < data.size(); i++) {
                        int rId = data.get(i).getRoomId();
                        if (roomId == rId) {
                            data.get(i).setChecked(true);
                        }

                    }
                }

            }

            notifyDataSetChanged();
        } catch (Exception ex) {
            Log.e(TAG, "Exception:-:" + ex.getMessage());
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.room_wise_timer_item, parent, false);
            holder = new ViewHolder();
            holder.tvRoomTitle = (TextView) convertView.findViewById(R.id.tvRoomTitle);
            holder.rlRoomsLayout = (RelativeLayout) convertView.findViewById(R.id.rlRoomsLayout);
            holder.cardView = (CardView) convertView.findViewById(R.id.cardView);
            holder.timerCb = (CheckBox) convertView.findViewById(R.id.timer_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Until the first user change, every bind replays the entry animation, with even rows
        // coming from the left and odd rows from the right. After that, the redraws from
        // notifyDataSetChanged have no animation.
        if (!isClickedAnim) {
            if (position % 2 == 0) {
                holder.cardView.startAnimation(animationLeft);
            } else {
                holder.cardView.startAnimation(animationRight);
            }
        }


        holder.tvRoomTitle.setText(data.get(position).getRoomName());

        // In "ApplianceWiseTimer" mode the box shows only when the edited timer supplied room ids.
        // In any other mode it shows for "RoomWiseTimer" or when ids exist; otherwise its
        // visibility stays as the inflated or recycled view had it.
        if (mFromWhichStr.equals("ApplianceWiseTimer")) {
            if (mStrRoomIds != null && mStrRoomIds.length > 0) {
                holder.timerCb.setVisibility(CheckBox.VISIBLE);
            } else {
                holder.timerCb.setVisibility(CheckBox.INVISIBLE);
            }
        } else if (mFromWhichStr.equals("RoomWiseTimer") || (mStrRoomIds != null && mStrRoomIds.length > 0)) {
            holder.timerCb.setVisibility(CheckBox.VISIBLE);
        }

        // The model's checked flag drives the checkbox on every bind. The previous row's listener is
        // dropped first, so this writes nothing back.
        holder.timerCb.setOnCheckedChangeListener(null);
        holder.timerCb.setChecked(data.get(position).isChecked());

        holder.timerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only react to changes made by the user, not by view recycling
                if (mIsTouch) {
                    // Setting the same value again does not fire this listener a second time,
                    // because CompoundButton notifies only on an actual change.
                    holder.timerCb.setChecked(b);

                    data.get(position).setChecked(b);

                    isClickedAnim = true;

                }
                // Runs whether or not mIsTouch is set, so any change to a box redraws every row.
                notifyDataSetChanged();
            }
        });
        holder.rlRoomsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mIsTouch = true;
                // Returning false leaves the event unconsumed, so the click listener below still
                // fires.
                return false;
            }
        });

        holder.rlRoomsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (mIsTouch) {
                        isClickedAnim = true;
                        if (mFromWhichStr.equals("ApplianceWiseTimer")) {

                            // The extras carry the mode name, the room's relay count and its room
                            // id to the next screen.
                            Intent intent = new Intent(context, ApplianceWiseTimerActivity.class);

                            intent.putExtra("From", "ApplianceWiseTimer");

                            intent.putExtra("NumOfApp", data.get(position).getNumOfRelays());

                            int id = data.get(position).getRoomId();

                            intent.putExtra("roomId", id);

                            context.startActivity(intent);

                        } else {
                            // Flipping the box here fires onCheckedChanged, which writes the same
                            // value to the model again and redraws. The model was already set on
                            // the line before, so the order does not change the outcome.
                            if (holder.timerCb.isChecked()) {
                                data.get(position).setChecked(false);
                                holder.timerCb.setChecked(false);
                            } else {
                                data.get(position).setChecked(true);
                                holder.timerCb.setChecked(true);
                            }
                        }
                    }

                    notifyDataSetChanged();

                } catch (Exception ex) {
                    Log.e(TAG, "Exception:-:" + ex.getMessage());
                }

            }
        });
        return convertView;
    }

    private class ViewHolder {
        TextView tvRoomTitle;
        RelativeLayout rlRoomsLayout;
        CardView cardView;
        CheckBox timerCb;
    }


}
