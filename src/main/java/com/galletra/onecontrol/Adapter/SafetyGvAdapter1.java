/*
 * Fills a grid with eight sensor tiles taken from the second block of a shared sensor list, where
 * grid position p reads list entry p + 8 for display, taps and getItem alike. getView inflates a
 * tile or reuses a recycled one, caches its views in a ViewHolder and writes the location name. It
 * then picks a font glyph by sensor type and styles the tile by type and active state. Taps on
 * tiles whose type is neither Gas nor Smoke vibrate, shake the tile and pass the list index to the
 * listener given at construction.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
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

public class SafetyGvAdapter1 extends BaseAdapter {

    private static final String TAG = SafetyGvAdapter1.class.getSimpleName();
    ArrayList<SensorsModel> data;
    Context context;
    OnItemClickListener mListener;
    /**
     * Loaded once from the shake resource and shared by every tile, so each tap starts this same
     * animation instance on the tapped layout.
     */
    Animation animation;
    private Vibrator vibrator;
    private Typeface tf;

    public SafetyGvAdapter1(Context context, ArrayList<SensorsModel> data, OnItemClickListener listener) {
        this.context = context;
        this.mListener = listener;
        this.data = data;
        animation = AnimationUtils.loadAnimation(context, R.anim.shake);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The font is read from the assets once per adapter and applied to each newly inflated
        // symbol view; the one-letter symbol texts set in getView are characters drawn in this
        // font.
        tf = Typeface.createFromAsset(context.getAssets(), "onecontrolfont.ttf");
    }

    @Override
    public int getCount() {
        // Fixed at eight whatever the list size, so the list must hold at least 16 entries, or
        // getView and getItem throw IndexOutOfBoundsException for the last positions.
        return 8;
    }

    @Override
    public Object getItem(int position) {
        // Shifted the same way as getView: position 0 returns entry 8, and position 7 returns
        // entry 15.
        return data.get(position + 8);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a fresh view is inflated and looked up; a recycled view brings its holder back
        // through the tag, and the typeface set here stays on it.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.safety_gv_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.llSafety = (LinearLayout) convertView.findViewById(R.id.ll_safety);
            viewHolder.llAppTv = (LinearLayout) convertView.findViewById(R.id.ll_app_tv);
            viewHolder.sensorNameTv = (TextView) convertView.findViewById(R.id.sensor_name_tv);
            viewHolder.sensorSymbolTv = (TextView) convertView.findViewById(R.id.sensor_symbol_tv);
            viewHolder.sensorSymbolTv.setTypeface(tf);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // This adapter shows the sensors that follow the first eight entries
        final String sensorName = data.get(position + 8).getLocation();
        viewHolder.sensorNameTv.setText(sensorName);

        // Names that fit on one line get a blank second line, so every tile shows two lines of
        // text; the count is taken from the text set just above.
        if (viewHolder.sensorNameTv.getLineCount() < 2) {
            viewHolder.sensorNameTv.setText(sensorName + "\n" + " ");
        }

        // A new listener is attached on every bind and replaces the one left on a recycled view,
        // so it always captures this tile's position.
        viewHolder.llSafety.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Gas and Smoke tiles ignore taps, and this check ignores case; a null type
                    // name throws here and is only logged, so that tile does nothing on tap.
                    if (!data.get(position + 8).getSensorTypeName().equalsIgnoreCase("Gas")
                            && !data.get(position + 8).getSensorTypeName().equalsIgnoreCase("Smoke")) {
                        vibrator.vibrate(150);
                        viewHolder.llSafety.startAnimation(animation);
                        // The listener gets the list index, not the grid position: tapping grid
                        // cell 2 reports 10.
                        mListener.onItemClick(viewHolder.llSafety, (position + 8));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Exception:-:" + e.getMessage());
                }
            }
        });

        String strName = data.get(position + 8).getSensorTypeName();
        if (strName != null) {
            // This switch matches the type name with exact case, unlike the equalsIgnoreCase
            // checks around it.
            switch (strName) {
                case "Magnetic":
                    viewHolder.sensorSymbolTv.setText("D");
                    break;
                case "Curtain":
                    viewHolder.sensorSymbolTv.setText("H");
                    break;
                case "Gas":
                    viewHolder.sensorSymbolTv.setText("R");
                    break;
                case "Smoke":
                    viewHolder.sensorSymbolTv.setText("t");
                    break;
            }

            // Active sensors get the blue tile background with white name and symbol text and the
            // on symbol background.
            if (data.get(position + 8).isActiveStatus()) {
                viewHolder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.white));

                if (data.get(position + 8).getSensorTypeName().equalsIgnoreCase("Gas") ||
                        data.get(position + 8).getSensorTypeName().equalsIgnoreCase("Smoke")) {
                    viewHolder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style_blue);
                    viewHolder.llAppTv.setBackgroundResource(R.drawable.progress_appliance_white);
                    viewHolder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_on);
                } else {
                    viewHolder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style_blue);
                    viewHolder.llAppTv.setBackgroundResource(R.drawable.progress_appliance_white);
                    viewHolder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.white));
                    viewHolder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_on);
                }
            } else {
                // Inactive sensors with a type name use the plain tile style, cyan2 text and the
                // off symbol background.
                viewHolder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style);
                viewHolder.llAppTv.setBackgroundResource(R.drawable.progress_appliance_blue);
                viewHolder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.cyan2));
                viewHolder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_off);
                viewHolder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.cyan2));
            }
        } else {
            // With no type name the tile is shown as unavailable: blank symbol, gray text and the
            // na backgrounds, whatever the active state.
            viewHolder.sensorSymbolTv.setText(" ");
            viewHolder.llSafety.setBackgroundResource(R.drawable.rectangle_et_style);
            if (data.get(position + 8).isActiveStatus()) {
                viewHolder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                viewHolder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                viewHolder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_na);
                viewHolder.llAppTv.setBackgroundResource(R.drawable.progress_appliance);
            } else {
                viewHolder.sensorSymbolTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                viewHolder.sensorNameTv.setTextColor(ContextCompat.getColor(context, R.color.gray));
                viewHolder.sensorSymbolTv.setBackgroundResource(R.drawable.add_device_btns_shape_safety_na);
                viewHolder.llAppTv.setBackgroundResource(R.drawable.progress_appliance);
            }
        }
        return convertView;
    }

    /**
     * Holds the four looked-up views of one tile; it is stored as the row view's tag so recycled
     * rows skip findViewById.
     */
    class ViewHolder {
        TextView sensorSymbolTv;
        TextView sensorNameTv;
        LinearLayout llSafety, llAppTv;
    }
}
