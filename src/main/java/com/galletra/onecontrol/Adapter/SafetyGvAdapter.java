/*
 * Fills a grid of safety sensor tiles. Each tile shows the sensor's location as its name and a
 * one-character symbol in the asset font, styled by sensor type and active state. The constructor
 * loads the vibrator service and the font once, and getView reuses both for every tile. A tap on a
 * tile that is not a gas or smoke sensor vibrates, plays a shake animation and passes the tile and
 * its position to the OnItemClickListener. The grid size is fixed, so data must hold at least
 * eight entries.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.SensorsModel;
import com.galletra.onecontrol.R;

import java.util.ArrayList;

public class SafetyGvAdapter extends BaseAdapter {

    private static final String TAG = SafetyGvAdapter.class.getSimpleName();
    Context context;
    Animation animation;
    OnItemClickListener mListener;
    ArrayList<SensorsModel> data;
    private Vibrator vibrator;
    private Typeface tf;

    public SafetyGvAdapter(Context context, ArrayList<SensorsModel> data, OnItemClickListener listener) {
        this.context = context;
        this.mListener = listener;
        this.data = data;

        try {
            // A NotFoundException from either call is logged, and any field not yet assigned stays
            // null.
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

            tf = Typeface.createFromAsset(context.getAssets(), "onecontrolfont.ttf");
        } catch (Resources.NotFoundException ex) {
            Log.e(TAG, "NotFoundException:-:" + ex.getMessage());
        }
    }

    @Override
    public int getCount() {
        // The grid always shows eight sensor slots
        return 8;
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    class ViewHolder {
        TextView sensorNameTv,sensorSymbolTv;
        LinearLayout llSafety;
        LinearLayout llAppTv;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ViewHolder holder;
        if(convertView==null){
            convertView = inflater.inflate(R.layout.safety_gv_item,parent,false);
            holder = new ViewHolder();

            holder.llSafety = (LinearLayout) convertView.findViewById(R.id.ll_safety);
            holder.llAppTv = (LinearLayout) convertView.findViewById(R.id.ll_app_tv);

            holder.sensorNameTv = (TextView) convertView.findViewById(R.id.sensor_name_tv);
            holder.sensorSymbolTv = (TextView) convertView.findViewById(R.id.sensor_symbol_tv);
            // Set only when the view is inflated; recycled views keep the typeface they already
            // have.
            holder.sensorSymbolTv.setTypeface(tf);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
         final String sensorName = data.get(position).getLocation();
        holder.sensorNameTv.setText(sensorName);

        // Adds a blank second line when the text reports fewer than two lines. On a view not yet
        // laid out, getLineCount returns 0, so the padding is added then as well.
        if(holder.sensorNameTv.getLineCount()<2){
            holder.sensorNameTv.setText(sensorName+"\n ");
        }

        holder.llSafety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type name is read when the tap happens. A null type throws
                // NullPointerException here, which the catch logs, so such tiles do nothing on
                // tap.
                try {
                    // Loaded again on every tap into the single shared field, and each load
                    // replaces the previous one.
                    animation = AnimationUtils.loadAnimation(context, R.anim.shake);

                    // Gas and smoke sensors do not react to taps
                    if (!data.get(position).getSensorTypeName().equalsIgnoreCase("Gas")
                            && !data.get(position).getSensorTypeName().equalsIgnoreCase("Smoke")) {
                        vibrator.vibrate(150);
                        holder.llSafety.startAnimation(animation);
                        mListener.onItemClick(holder.llSafety, position);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "Exception:-:" + ex.getMessage());
                }
            }
        });
        String strName = data.get(position).getSensorTypeName();

        if (strName != null) {

            // Each listed type maps to one character drawn in the asset font. Matching is
            // case-sensitive, unlike the gas and smoke checks elsewhere in this method. A non-null
            // type not listed here sets no text, so a recycled view keeps the previous tile's
            // symbol.
            switch (strName) {
                case "Magnetic" :
                    holder.sensorSymbolTv.setText("D");
                    break;
                case "Smoke" :
                    holder.sensorSymbolTv.setText("t");
                    break;
                case "Curtain" :
                    holder.sensorSymbolTv.setText("H");
                    break;
                case "Gas" :
                    holder.sensorSymbolTv.setText("R");
                    break;
            }

            // Active sensors get white text and the blue tile resources. Gas and smoke sensors get
            // the same resources as every other type.
            if (data.get(position).isActiveStatus()) {

                holder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.white));

                if (data.get(position).getSensorTypeName().equalsIgnoreCase("Gas")
                        || data.get(position).getSensorTypeName().equalsIgnoreCase("Smoke")) {

                    holder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style_blue);
                    holder.llAppTv.setBackgroundResource(R.drawable.progress_appliance_white);
                    holder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_on);

                } else {
                    holder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style_blue);
                    holder.llAppTv.setBackgroundResource(R.drawable.progress_appliance_white);
                    holder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_on);
                 }
            } else {
                // Inactive sensors with a known type name get cyan text on the plain tile
                // resources.
                holder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style);
                holder.llAppTv.setBackgroundResource(R.drawable.progress_appliance_blue);
                holder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.cyan2));
                holder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_off);
                holder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.cyan2));
            }
        } else {
            // A null type gets a blank symbol and the gray "na" styling whether active or not.
            // Both text colors are set in either case, so colors from a recycled view do not carry
            // over.
            holder.sensorSymbolTv.setText(" ");
            holder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style);

            if (data.get(position).isActiveStatus()) {
                holder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_na);
                holder.llAppTv.setBackgroundResource(R.drawable.progress_appliance);
            } else {
                holder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                holder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_na);
                holder.llAppTv.setBackgroundResource(R.drawable.progress_appliance);
            }
        }

        return convertView;
    }
}
