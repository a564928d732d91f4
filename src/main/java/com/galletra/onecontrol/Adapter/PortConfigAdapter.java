/*
 * Lists sensors as numbered cards, each labelled with its location and sensor type and carrying
 * edit and delete icons. A tap on the row, the edit view or the delete view goes to one listener
 * together with the position captured at bind time, so the caller tells the three actions apart by
 * the view it receives.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.SensorsModel;
import com.galletra.onecontrol.R;

import java.util.List;

public class PortConfigAdapter extends RecyclerView.Adapter<PortConfigAdapter.PortConfigViewHolder> {
    private static final String TAG = PortConfigAdapter.class.getSimpleName();

    Context context;
    List<SensorsModel> data;
    Typeface tf, tf1;
    private OnItemClickListener mListener;
    Animation animationRight, animationLeft;

    public PortConfigAdapter(Context context, List<SensorsModel> data, OnItemClickListener listener) {
        this.context = context;
        this.mListener = listener;
        this.data = data;
        // Both slide animations are loaded once, here, rather than on every bind.
        animationLeft = AnimationUtils.loadAnimation(context, R.anim.left_to_right);
        animationRight = AnimationUtils.loadAnimation(context, R.anim.right_to_left);
        tf = Typeface.createFromAsset(context.getAssets(), "settings_font.ttf");
        tf1 = Typeface.createFromAsset(context.getAssets(), "onecontrolfont.ttf");
    }

    @Override
    public PortConfigViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.port_config_row_view, parent, false);
        return new PortConfigViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PortConfigViewHolder holder, final int position) {
        String sensorType = data.get(position).getSensorTypeName();
        String location = data.get(position).getLocation();
        // A null location shows the type alone. Otherwise the label is location, a dash, then
        // type; for example "Hall" and "Door" give "Hall - Door".
        if (location != null) {
            holder.tvSensor.setText(location + " - " + sensorType);
        } else {
            holder.tvSensor.setText(sensorType);
        }

        // The number is 1-based and padded to at least two digits: position 0 gives "01", 8 gives
        // "09" and 11 gives "12". Three-digit numbers stay as they are, so 99 gives "100".
        String sno = String.valueOf(position+1);
        Log.e(TAG,"sno:-:"+sno);
        if(sno.length()<2){
            sno = "0"+sno;
        }
        holder.tvSno.setText(sno);

        holder.llSensors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is the value captured at bind time, not read at tap time, so it
                // stays right only while the list is rebound after any change.
                mListener.onItemClick(holder.llSensors, position);
            }
        });

        // tf is used for the edit view and tf1 for the delete view.
        holder.tvEditSensor.setTypeface(tf);
        holder.tvDeleteSensor.setTypeface(tf1);
        holder.tvEditSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(holder.tvEditSensor, position);
            }
        });

        holder.tvDeleteSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(holder.tvDeleteSensor, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class PortConfigViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvSno, tvSensor, tvEditSensor, tvDeleteSensor;
        RelativeLayout llSensors;

        public PortConfigViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            tvSno = (TextView) itemView.findViewById(R.id.sno_tv);
            tvSensor = (TextView) itemView.findViewById(R.id.tvSensor);
            llSensors = (RelativeLayout) itemView.findViewById(R.id.llSensors);
            tvEditSensor = (TextView) itemView.findViewById(R.id.tvEditSensor);
            tvDeleteSensor = (TextView) itemView.findViewById(R.id.tvDeleteSensor);
        }
    }
}
