/*
 * Backs a list of appliance names with one checkbox each, keeping the ticks in cbStatusArrLst
 * rather than in the views so they survive row recycling. The constructor starts every box
 * unticked and, if roomId is among the ids in Utils.roomIdFromJson, ticks the appliances named in
 * the relays string, read according to Utils.timerTypeFromJson. getView draws each row from the
 * list; tapping the row or the box changes the list and redraws, and after the first such change
 * the slide-in animations are no longer played.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

public class ApplianceWiseTimerAdapter extends BaseAdapter {

    private static final String TAG = ApplianceWiseTimerAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private ArrayList<String> mApplianceArrLst;
    private Animation animationLeft, animationRight;
    /**
     * Indexed like mApplianceArrLst: entry i holds the tick of appliance number i+1.
     */
    public ArrayList<Boolean> cbStatusArrLst;
    /**
     * Set on the first tap and never cleared, so every later redraw skips the entry animation.
     */
    private boolean isClickedAnim;

    public ApplianceWiseTimerAdapter(Context context, ArrayList<String> mApplianceArrLst, String  relays, int roomId) {

        this.mApplianceArrLst = mApplianceArrLst;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        animationLeft = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        animationRight = AnimationUtils.loadAnimation(context, R.anim.right_to_left);

        cbStatusArrLst = new ArrayList<>();
        for (int i = 0; i < mApplianceArrLst.size(); i++) {
            cbStatusArrLst.add(false);
        }
        // Relays are applied only when roomId matches an id parsed from the stored list; a
        // non-numeric id throws NumberFormatException.
        if (Utils.roomIdFromJson != null && relays != null) {
            for (int i = 0; i < Utils.roomIdFromJson.length; i++) {
                int rmId = Integer.parseInt(Utils.roomIdFromJson[i]);
                if (rmId == roomId){
                    setCheckCheckBoxes(relays);
                }
            }
        }
    }

    /**
     * Appliance numbers are 1-based: each number above zero ticks index number-1, zero or negative
     * numbers are skipped, and a number beyond the list size throws.
     */
    private void setCheckCheckBoxes(String relays) {
        if (relays.length() > 0){
            String[] onlyApp;
            if (Utils.timerTypeFromJson == 3){
                // Type 3 relays hold room and appliances as "room:apps"; for example "2:1,3"
                // yields "1,3" and ticks indices 0 and 2.
                String[] splitRoomApp = relays.split(":");
                onlyApp = splitRoomApp[1].split(",");
                for (String anOnlyApp : onlyApp) {
                    int appNum = Integer.parseInt(anOnlyApp);
                    if (appNum > 0) {
                        cbStatusArrLst.set((appNum - 1), true);
                    }
                }
            } else if (Utils.timerTypeFromJson == 2){
                // Type 2 relays are a bare comma list such as "1,3"; any other timer type ticks
                // nothing.
                onlyApp = relays.split(",");
                for (String anOnlyApp : onlyApp) {
                    int appNum = Integer.parseInt(anOnlyApp);
                    if (appNum > 0) {
                        cbStatusArrLst.set((appNum - 1), true);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mApplianceArrLst.size();
    }

    @Override
    public Object getItem(int i) {
        return mApplianceArrLst.get(i);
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

        if (!isClickedAnim) {
            // Alternate rows slide in from opposite sides: even positions use left_to_right, odd
            // ones right_to_left.
            if (position % 2 == 0) {
                holder.cardView.startAnimation(animationLeft);
            } else {
                holder.cardView.startAnimation(animationRight);
            }
        }

        holder.tvRoomTitle.setText(mApplianceArrLst.get(position));
        // A recycled row still carries the listener of its previous position
        holder.timerCb.setOnCheckedChangeListener(null);
        holder.timerCb.setChecked(cbStatusArrLst.get(position));

        // Toggles from the box's current tick; the list is written and notifyDataSetChanged lets
        // the next getView set the box, rather than changing the view here.
        holder.rlRoomsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClickedAnim = true;
                if (holder.timerCb.isChecked()) {
                    cbStatusArrLst.set(position, false);
                } else {
                    cbStatusArrLst.set(position, true);
                }
                notifyDataSetChanged();
            }
        });

        // Attached only after setChecked above, so binding the stored tick does not write back
        // into the list.
        holder.timerCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isClickedAnim = true;
                cbStatusArrLst.set(position, b);
                notifyDataSetChanged();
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
