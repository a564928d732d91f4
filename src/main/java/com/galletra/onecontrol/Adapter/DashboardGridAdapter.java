/*
 * Shows each appliance of one room as a grid cell whose glyph and colour come from the room status
 * model. Each entry of getAppDimTypeStatusArrLst is a string read by position: the character at
 * index 1 picks the glyph drawn in the asset font uifont.ttf, and the one at index 2 is '1' for
 * on. Tapping a cell shakes it, vibrates and passes the cell and its position to the supplied
 * listener.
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
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.mqtt.model.MqttRoomStatusModel;

public class DashboardGridAdapter extends BaseAdapter {
    Context context;
    /**
     * Held by reference; count and cells are read from it on each call, so changes to its list
     * show after notifyDataSetChanged.
     */
    private MqttRoomStatusModel mqttRoomStatusModel;
    private static final String TAG = DashboardGridAdapter.class.getSimpleName();
    private final Animation animation;
    Vibrator vibrator;
    private OnItemClickListener mListener;
    private final Typeface tf1;
    private LayoutInflater inflater;

    public DashboardGridAdapter(Context context, MqttRoomStatusModel mqttRoomStatusModel, OnItemClickListener mListener) {
        this.context = context;
        this.mqttRoomStatusModel = mqttRoomStatusModel;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loaded once per adapter and set only on newly inflated rows; recycled rows keep the
        // typeface they were given then.
        tf1 = Typeface.createFromAsset(context.getAssets(), "uifont.ttf");
        this.mListener = mListener;
        animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 150 ms each time an adapter is built, before any cell is shown.
        vibrator.vibrate(150);
    }

    @Override
    public int getCount() {
        return mqttRoomStatusModel.getAppDimTypeStatusArrLst().size();
    }

    @Override
    public Object getItem(int i) {
        return mqttRoomStatusModel.getAppDimTypeStatusArrLst().get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dashboard_gridview_item, parent, false);
            holder = new ViewHolder();

            holder.appLayout = (LinearLayout) convertView.findViewById(R.id.appliance_item);
            holder.appSymbol = (TextView) convertView.findViewById(R.id.app_symbol_tv);
            holder.appSymbol.setTypeface(tf1);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Entries need at least three characters; for example an entry whose characters at 1 and 2
        // are 'B' and '1' shows glyph "Q" in cyan2.
        char appSymbolC = mqttRoomStatusModel.getAppDimTypeStatusArrLst().get(position).charAt(1);
        setAppSymbol(appSymbolC, holder.appSymbol);

        char appStatus = mqttRoomStatusModel.getAppDimTypeStatusArrLst().get(position).charAt(2);
        Log.e(TAG, "appStatus:-:" + appStatus);

        // Any status character other than '1' shows gray, so '0' and unexpected values look the
        // same.
        if (appStatus == '1') {
            holder.appSymbol.setTextColor(ContextCompat.getColor(context, R.color.cyan2));
        } else {
            holder.appSymbol.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        holder.appLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.appLayout.startAnimation(animation);
                vibrator.vibrate(150);
                // A new listener is set on every bind, so a recycled cell reports the position it
                // was last bound to.
                mListener.onItemClick(holder.appLayout, position);
            }
        });

        return convertView;
    }

    /**
     * Maps the symbol character to the string drawn in the glyph font; a character not listed
     * leaves the TextView's text as it was.
     */
    static void setAppSymbol(char value, TextView tvAppSymbol) {
        switch (value) {
            case 'A':
                tvAppSymbol.setText("G");
                break;
            case 'B':
                tvAppSymbol.setText("Q");
                break;
            case 'C':
                tvAppSymbol.setText("h");
                break;
            case 'D':
                tvAppSymbol.setText("K");
                break;
            case 'E':
                tvAppSymbol.setText("M");
                break;
            case 'F':
                tvAppSymbol.setText("l");
                break;
            case 'G':
                tvAppSymbol.setText("b");
                break;
            case 'H':
                tvAppSymbol.setText("q");
                break;
            case 'I':
                tvAppSymbol.setText("B");
                break;
            case '@':
                tvAppSymbol.setText("|");
                break;
        }
    }

    class ViewHolder {
        LinearLayout appLayout;
        TextView appSymbol;
    }
}
