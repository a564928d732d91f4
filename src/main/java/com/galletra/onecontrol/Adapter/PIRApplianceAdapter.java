/*
 * Shows the appliances of the first room in the list as checkbox rows and tracks which of eight
 * relays the selected PIR switches. The constructor reads the stored PIR list from preferences as
 * JSON and finds the matching PIR. It turns that PIR's relay string into the static flag list
 * mStatusArrLst. getView draws each appliance glyph colored by its flag, and a user touch on a
 * checkbox writes the new state back into the same list. Only the first element of
 * roomStatusModelLst is ever read.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galletra.onecontrol.Model.PIRModel;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PIRApplianceAdapter extends BaseAdapter {

    private static final String TAG = PIRApplianceAdapter.class.getSimpleName();

    Context context;
    Typeface tf1;
    /**
     * Becomes true on the first touch of any row's checkbox and is never cleared. Before any
     * touch, check changes are not recorded.
     */
    boolean isCbChecked;
    int mEntryCnt = 0;
    private List<RoomStatusModel> roomStatusModelLst;
    /**
     * Holds one flag per relay, where index 0 is relay '1' and index 7 is relay '8'. getView reads
     * it by list position, so row i shows relay i+1. The list is public and static, so it outlives
     * the adapter, and each construction replaces it.
     */
    public static ArrayList<Boolean> mStatusArrLst;
    /**
     * Holds the relay digits of the matched PIR. Each construction resets it, so it stays empty
     * when no PIR matches.
     */
    private static String mStrRelays = "";

    public PIRApplianceAdapter(Context context,
                              List<RoomStatusModel> roomStatusModelLst, String roomId) {
        this.context = context;
        this.roomStatusModelLst = roomStatusModelLst;
        // The appliance codes in setApplianceSymbol are shown as single characters drawn in this
        // typeface.
        tf1 = Typeface.createFromAsset(context.getAssets(), "uifont.ttf");
        mStrRelays = "";
        // The selected PIR number is read once, here, so a later change to it does not affect this
        // adapter.
        int pirNumber = Utils.mIntSelectedPir;
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PIRModel>>() {
        }.getType();
        // The TypeToken keeps the generic element type, so Gson builds PIRModel objects instead of
        // untyped maps.
        ArrayList<PIRModel> pirModels = gson.fromJson(MyPreferences.getString(MyPreferences.PrefType.PIR_MODEL_ORIGINAL, context), type);
        // A PIR counts only if its room id equals the first room's receiver id and also roomId,
        // and its number equals the selected PIR. If several match, the last one wins.
        for (int j = 0; j < pirModels.size(); j++) {
            // roomStatusModelLst must hold at least one entry, because get(0) is called here and
            // in every list method.
            if (roomStatusModelLst.get(0).getReceiverId().equals(String.valueOf(pirModels.get(j).getRoomId()))) {
                if (pirNumber == pirModels.get(j).getPirNumber()) {
                    if (String.valueOf(pirModels.get(j).getRoomId()).equals(roomId)) {
                        mStrRelays = pirModels.get(j).getRelays();
                    }
                }
            }

        }

        // Eight fresh false flags mean every relay starts off, and only the digits below turn
        // flags on.
        mStatusArrLst = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            mStatusArrLst.add(false);
        }

        // Each digit '1' to '8' turns on index digit minus one. Other characters are skipped, and
        // a repeated digit just sets the same flag again. Example: "153" sets indices 0, 4 and 2.
        for (int i = 0; i < mStrRelays.length(); i++) {
            switch (mStrRelays.charAt(i)) {
                case '1':
                    mStatusArrLst.set(0, true);
                    break;
                case '2':
                    mStatusArrLst.set(1, true);
                    break;
                case '3':
                    mStatusArrLst.set(2, true);
                    break;
                case '4':
                    mStatusArrLst.set(3, true);
                    break;
                case '5':
                    mStatusArrLst.set(4, true);
                    break;
                case '6':
                    mStatusArrLst.set(5, true);
                    break;
                case '7':
                    mStatusArrLst.set(6, true);
                    break;
                case '8':
                    mStatusArrLst.set(7, true);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public int getCount() {
        // The row count is the first room's appliance count, not eight. A position of 8 or more
        // makes mStatusArrLst.get throw inside getView's try block, which logs the error and
        // returns the row without binding it.
        return roomStatusModelLst.get(0).getApplianceTypeArrLst().size();
    }

    @Override
    public Object getItem(int position) {
        return roomStatusModelLst.get(0).getApplianceTypeArrLst().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated once, and its views are cached in the tag. A recycled row reuses
        // them and keeps whatever text and color it last showed.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.pir_appliance_item, parent, false);
            holder = new ViewHolder();
            holder.appSymbolTv = (TextView) convertView
                    .findViewById(R.id.tvRoomTitle);
            holder.appStatusCb = (CheckBox) convertView
                    .findViewById(R.id.cb_app_status);
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rlRoomsLayout);
            holder.appSymbolTv.setTypeface(tf1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            final String appType = roomStatusModelLst.get(0)
                    .getApplianceTypeArrLst().get(position);
            // A type of "0" hides the row's layout, but the row still keeps its position and its
            // relay index.
            if (appType.equals("0")) {
                holder.relativeLayout.setVisibility(View.GONE);
            } else {
                holder.relativeLayout.setVisibility(View.VISIBLE);
            }

            // The glyph color comes from this row's relay flag: cyan2 when it is on, gray when it
            // is off.
            setApplianceSymbol(appType, holder.appSymbolTv,
                    mStatusArrLst.get(position));
            Log.e(TAG, "mStatusArrLst mIntSelectedItemPosition:-:"
                    + String.valueOf(mStatusArrLst.get(position)));

            // The previous row's listener is dropped first, so this writes nothing back.
            holder.appStatusCb.setOnCheckedChangeListener(null);
            holder.appStatusCb.setChecked(mStatusArrLst.get(position));

            // Returning false lets the checkbox still handle the touch. The listener only marks
            // that the user started the change.
            holder.appStatusCb.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    isCbChecked = true;
                    return false;
                }
            });

            holder.appStatusCb
                    .setOnCheckedChangeListener(new CompoundButton
                            .OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(
                                CompoundButton buttonView,
                                boolean isChecked) {
                            // The change is recorded only after a touch. It stores the new state
                            // at the same index that was read above and recolors the glyph right
                            // away, using the same colors as setBgColor.
                            if (isCbChecked) {
                                if (isChecked) {
                                    mStatusArrLst.set(position, true);
                                    holder.appSymbolTv
                                            .setTextColor(context.getResources()
                                                    .getColor(R.color.cyan2));
                                } else {
                                    mStatusArrLst.set(position, false);
                                    holder.appSymbolTv
                                            .setTextColor(context.getResources()
                                                    .getColor(R.color.gray));
                                }
                            }
                        }
                    });

        } catch (Exception e) {
            // Any failure while binding is only logged, and the row is returned with whatever
            // content it already had.
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }
        return convertView;
    }

    static class ViewHolder {
        TextView appSymbolTv;
        CheckBox appStatusCb;
        RelativeLayout relativeLayout;
    }

    /**
     * Maps a one-character appliance code to the character to display. "L" and "@" share the same
     * character. An unknown code changes nothing, so a recycled row keeps its old glyph and color.
     */
    private void setApplianceSymbol(String applianceType, TextView appSymbolTv,
                                    Boolean isSelected) {
        switch (applianceType) {
            case "L":
                setBgColor(appSymbolTv, "|", isSelected);
                break;
            case "A":
                setBgColor(appSymbolTv, "G", isSelected);
                break;
            case "B":
                setBgColor(appSymbolTv, "Q", isSelected);
                break;
            case "C":
                setBgColor(appSymbolTv, "h", isSelected);
                break;
            case "D":
                setBgColor(appSymbolTv, "K", isSelected);
                break;
            case "E":
                setBgColor(appSymbolTv, "M", isSelected);
                break;
            case "F":
                setBgColor(appSymbolTv, "l", isSelected);
                break;
            case "G":
                setBgColor(appSymbolTv, "b", isSelected);
                break;
            case "H":
                setBgColor(appSymbolTv, "q", isSelected);
                break;
            case "I":
                setBgColor(appSymbolTv, "B", isSelected);
                break;
            case "@":
                setBgColor(appSymbolTv,"|",isSelected);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the text and the text color of the view; the background is left unchanged.
     */
    private void setBgColor(TextView appSymbolTv, String strSymbol,
                            Boolean isSelected) {
        appSymbolTv.setText(strSymbol);
        if (isSelected) {
            appSymbolTv.setTextColor(context.getResources().getColor(
                    R.color.cyan2));
        } else {
            appSymbolTv
                    .setTextColor(context.getResources().getColor(R.color.gray));
        }

    }

}
