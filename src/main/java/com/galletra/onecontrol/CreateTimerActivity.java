/*
 * Lets the user create or edit a device timer and sends it to a remote service as one HTTP GET.
 * onCreate builds the date-time picker and binds the views. It then loads an existing timer from
 * the shared Utils.getTimerModelObj, or, for a new timer, takes the room and selection from the
 * intent. The picker callback fills dateTimeSelectedStr and the visible time field, while the
 * repeat box and day labels keep daysArrLst in step with the label backgrounds. Saving validates
 * the form, packs the timer into a dash-separated Value parameter and queues the request; a reply
 * code of 200 lets the dialog's OK return to MainActivity.
 */
package com.galletra.onecontrol;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Utils.CustomDateTimePicker;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTimerActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    Toolbar toolBar;
    Button mSaveTimer, mCancelTimer;
    /**
     * Created in setDateTime; its onSet callback writes both dateTimeSelectedStr and the text of
     * mTimerEt.
     */
    private CustomDateTimePicker dateTimePicker;

    EditText mTimerEt;
    /**
     * Twelve-digit form sent to the server: four-digit year, then two-digit month, day, hour and
     * minute. In edit mode it starts as the model's server time and changes only when the picker
     * sets a new value.
     */
    private String dateTimeSelectedStr;

    /**
     * Sent only in TimerType 3 URLs. It defaults to 0 when the intent carries no roomId.
     */
    private int roomId;
    /**
     * 0 means not yet known. It comes from the loaded timer, or is chosen from mFromStr at save
     * time: 1 for "Master", 2 for "RoomWiseTimer", 3 for "ApplianceWiseTimer".
     */
    private int timerType = 0;

    /**
     * checkedStatusStr is the selection placed in the Value parameter for timer types 2 and 3.
     */
    String macNameStr, checkedStatusStr;

    /**
     * The "From" extra. It is read only when timerType is still 0 at save time.
     */
    private String mFromStr;

    CheckBox mRepeatCb;

    LinearLayout mLlDays;

    TextView mSunTv, mMonTv, mTueTv, mWedTv, mThuTv, mFriTv, mSatTv;

    /**
     * Seven "1"/"0" day flags, Sunday at index 0 through Saturday at 6. Every later write uses
     * set(), so onCreate must fill all seven entries first.
     */
    ArrayList<String> daysArrLst;

    /**
     * Dismissed when the request gets a response or fails.
     */
    TransparentProgressDialog pd;

    EditText mSceneNameEt;
    Switch adSwitch;

    private static final String TAG = CreateTimerActivity.class.getSimpleName();

    /**
     * Prefix for the SetTimer endpoint. All query parameters are appended to it in
     * setTimerToServer.
     */
    public static String baseUrl = "http://timerservice.example/OneControlService/OCService.svc/";
    int position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_timer);

        setDateTime();

        initilizeViews();

        setToolBar();


        mFromStr = getIntent().getStringExtra("From");

        // Any exception while loading is only logged and can leave the form partly filled.
        try {

            // A non-null shared model means an existing timer is being edited, so its name field
            // is locked.
            if (Utils.getTimerModelObj != null) {

                mSceneNameEt.setEnabled(false);

                timerType = Utils.getTimerModelObj.getTimertype();
                dateTimeSelectedStr = Utils.getTimerModelObj.getServerTime();
                checkedStatusStr = Utils.getTimerModelObj.getRelays();

                // The check reads Utils.timerTypeFromJson, not the timerType field. For appliance
                // timers the stored relays string is "room:selection", e.g. "12:abc" gives roomId
                // 12 and checkedStatusStr "abc". An empty string splits to one empty part, so both
                // values are kept.
                if (Utils.timerTypeFromJson == 3){

                    String arrS[] = checkedStatusStr.split(":");
                    if (arrS[0].length() > 0) {

                        roomId = Integer.parseInt(arrS[0]);
                        checkedStatusStr = arrS[1];
                    }

                }

                // Rooms or appliances picked anew on the way here replace the timer's old ones.
                if (getIntent().hasExtra("checkedStatus")) {
                    roomId = getIntent().getIntExtra("roomId", 0);
                    checkedStatusStr = getIntent().getStringExtra("checkedStatus");
                }

                // Runs before daysArrLst is filled below.
                setDataToViews();


                // Sizes the list to seven entries so setDayStatus can write by index.
                for (int i=0;i<7;i++){
                    daysArrLst.add("0");
                }

                // Copies the model's weekdays into the list in the same order that setBackground
                // and the day labels use.
                setDayStatus(Utils.getTimerModelObj.isSunday(),0);
                setDayStatus(Utils.getTimerModelObj.isMonday(),1);
                setDayStatus(Utils.getTimerModelObj.isTuesday(),2);
                setDayStatus(Utils.getTimerModelObj.isWednesday(),3);
                setDayStatus(Utils.getTimerModelObj.isThursday(),4);
                setDayStatus(Utils.getTimerModelObj.isFriday(),5);
                setDayStatus(Utils.getTimerModelObj.isSaturday(),6);

            } else {
                mSceneNameEt.setEnabled(true);

                // New timer: the room and selection come only from the intent that opened this
                // screen.
                roomId = getIntent().getIntExtra("roomId", 0);
                checkedStatusStr = getIntent().getStringExtra("checkedStatus");


                // A new timer starts with all seven flags "1", but setTimerToServer sends seven
                // zeros unless the repeat box is checked.
                for (int i=0;i<7;i++){
                    daysArrLst.add("1");
                }


            }
        } catch (Exception e) {

            Log.e(TAG,"Exception:-:"+e.getMessage());
        }

    }

    /**
     * Builds the picker. onSet turns a selection into the server string and the display text, and
     * rejects a time today that is not later than the current time.
     */
    private void setDateTime() {
        dateTimePicker = new CustomDateTimePicker(this,
                new CustomDateTimePicker.ICustomDateTimeListener() {

                    @Override
                    public void onSet(Dialog dialog, Calendar calendarSelected,
                                      Date dateSelected, int year, String monthFullName,
                                      String monthShortName, int monthNumber, int date,
                                      String weekDayFullName, String weekDayShortName,
                                      int hour24, int hour12, int min, int sec,
                                      String AM_PM) {

                        try {
                            // monthNumber starts at 0, so 0 becomes "1" and is then padded to
                            // "01".
                            String mon = String.valueOf(monthNumber + 1);
                            String hr24 = hour24+"";
                            // Each part is padded to two digits so the compact string has a fixed
                            // width, e.g. hour 9 and minute 5 become "09" and "05".
                            if (hr24.length() < 2){
                                hr24 = "0"+hr24;
                            }
                            String min24 = min+"";
                            if (min24.length() < 2){
                                min24 = "0"+min24;
                            }
                            if (mon.length() < 2){
                                mon = "0"+mon;
                            }
                            String day24 = String.valueOf(calendarSelected.get(Calendar.DAY_OF_MONTH));
                            Log.e(TAG,"day24"+day24);
                            if (day24.length()<2){
                                day24 = "0"+day24;
                            }

                            // Month "03", day "05", hour "09" and minute "07" give the year
                            // followed by "03050907".
                            dateTimeSelectedStr = year+""+mon+day24+hr24+min24;


                            // Same format as currentDay so a same-day selection can be detected
                            String select = year+"-"+mon+"-"+calendarSelected.get(Calendar.DAY_OF_MONTH);

                            // The current date is built in the same form as select: padded month,
                            // unpadded day. String equality then means both are the same calendar
                            // day.
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(System.currentTimeMillis());

                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int minutes = c.get(Calendar.MINUTE);
                            int year1 = c.get(Calendar.YEAR);
                            int month1 = (c.get(Calendar.MONTH)+1);
                            int day1 = c.get(Calendar.DAY_OF_MONTH);

                            String curMonth = month1+"";
                            if (curMonth.length()<2){

                                curMonth = "0"+curMonth;
                            }
                            String currentDay = year1+"-"+curMonth+"-"+day1;


                            Log.e(TAG,"dateTimeSelectedStr "+dateTimeSelectedStr);
                            Log.e(TAG,"currentDay "+currentDay);
                            Log.e(TAG,"select "+select);


                            // Only a selection on today's date is compared against the clock. Any
                            // other date goes straight into the field.
                            if (select.equals(currentDay)){

                                // The time must be strictly later, comparing hour first and then
                                // minute. At 14:30, picking 14:30 is rejected and 14:31 is
                                // accepted; seconds are ignored.
                                if (hour24 > hour || (hour24 == hour && min > minutes)){

                                    // The display text uses the padded day, unlike select, and
                                    // appends AM_PM.
                                    mTimerEt.setText(year+"-"+mon+"-"+day24+" "+hr24+":"+min24+" "+AM_PM);

                                }else {

                                    Utils.showMessageDialog("Please select valid time",CreateTimerActivity.this);
                                }

                            }else {

                                mTimerEt.setText(year+"-"+mon+"-"+day24+" "+hr24+":"+min24+" "+AM_PM);

                            }

                        } catch (Exception e) {

                            Log.e(TAG,"Exception:-:"+e.getMessage());
                        }


                    }

                    @Override
                    public void onCancel() {

                    }
                });
        /**
         * Pass Directly current time format it will return AM and PM if you set
         * false
         */
        dateTimePicker.set24HourFormat(true);
        /**
         * Pass Directly current data and time to show when it pop up
         */
        dateTimePicker.setDate(Calendar.getInstance());

    }

    /**
     * Maps the boolean to "1" or "0" at pos. The list must already have that index.
     */
    private void setDayStatus(boolean isDay, int pos) {

        String strDay = "0";

        if (isDay){

            strDay = "1";
        }

        daysArrLst.set(pos,strDay);

    }

    /**
     * The subtitle uses macNameStr, which initilizeViews loads, so onCreate calls this after it.
     */
    private void setToolBar() {

        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Create timer_home");
        getSupportActionBar().setSubtitle(macNameStr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Reads the saved MAC name, binds all views and creates an empty daysArrLst, which onCreate
     * fills later.
     */
    public void initilizeViews() {

        macNameStr = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());

        pd = new TransparentProgressDialog(this, R.drawable.progress);

        toolBar = (Toolbar) findViewById(R.id.toolbar);
        mLlDays = (LinearLayout) findViewById(R.id.ll_days);

        mTimerEt = (EditText) findViewById(R.id.set_timer);

        mRepeatCb = (CheckBox) findViewById(R.id.no_repeat_cb);

        mSunTv = (TextView) findViewById(R.id.sun_tv);
        mMonTv = (TextView) findViewById(R.id.mon_tv);
        mTueTv = (TextView) findViewById(R.id.tue_tv);
        mWedTv = (TextView) findViewById(R.id.wed_tv);
        mThuTv = (TextView) findViewById(R.id.thu_tv);
        mFriTv = (TextView) findViewById(R.id.fri_tv);
        mSatTv = (TextView) findViewById(R.id.sat_tv);

        mSaveTimer = (Button) findViewById(R.id.save_timer);
        mCancelTimer = (Button) findViewById(R.id.cancel_btn);

        mSceneNameEt = (EditText) findViewById(R.id.scene_name_et);

        adSwitch = (Switch) findViewById(R.id.ad_switch);
        // Both widgets report to onCheckedChanged, including changes made by setChecked in code.
        adSwitch.setOnCheckedChangeListener(this);
        mRepeatCb.setOnCheckedChangeListener(this);


        daysArrLst = new ArrayList<>();

    }



    /**
     * Fills the form from the shared model. When repeat is off the day row is hidden and the
     * labels are not coloured. An exception skips the remaining steps.
     */
    private void setDataToViews() {

        try {


            mSceneNameEt.setText(Utils.getTimerModelObj.getName());
            // The execution time is shown as the model gives it; the value sent to the server
            // stays in dateTimeSelectedStr.
            mTimerEt.setText(Utils.getTimerModelObj.getExecTime());

            mRepeatCb.setChecked(Utils.getTimerModelObj.isRepeat());

            if (!Utils.getTimerModelObj.isRepeat()) {

                mLlDays.setVisibility(View.GONE);


            } else {

                mLlDays.setVisibility(View.VISIBLE);

                setDays(mSunTv, Utils.getTimerModelObj.isSunday());
                setDays(mMonTv, Utils.getTimerModelObj.isMonday());
                setDays(mTueTv, Utils.getTimerModelObj.isTuesday());
                setDays(mWedTv, Utils.getTimerModelObj.isWednesday());
                setDays(mThuTv, Utils.getTimerModelObj.isThursday());
                setDays(mFriTv, Utils.getTimerModelObj.isFriday());
                setDays(mSatTv, Utils.getTimerModelObj.isSaturday());
            }

            adSwitch.setChecked(Utils.getTimerModelObj.isAction());
        }catch (Exception e){

            Log.e(TAG,"Exception:-:"+e.getMessage());
        }
    }

    /**
     * The two drawables mark a day as on or off. setBackground reads the state back by comparing
     * against oc_appliance_count_bg, so the drawables themselves hold the selection.
     */
    private void setDays(TextView tv, boolean isDay) {

        if (isDay) {

            tv.setBackgroundResource(R.drawable.oc_appliance_count_bg);

        } else {

            tv.setBackgroundResource(R.drawable.timer_off_repeat);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {

            onBackPressed();

        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Dispatches clicks by view id.
     */
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.set_timer:

                dateTimePicker.showDialog();
                break;


            // Checking shows the day row; unchecking hides it and clears every day flag and label.
            case R.id.no_repeat_cb:


                if (mRepeatCb.isChecked()) {

                    mLlDays.setVisibility(View.VISIBLE);

                } else {

                    mLlDays.setVisibility(View.GONE);

                    // The day labels are mLlDays' children, Sunday first, as in daysArrLst.
                    for (int i=0;i<7;i++){
                        daysArrLst.set(i,"0");
                        setDays((TextView) mLlDays.getChildAt(i), false);
                    }

                }

                break;

            case R.id.sun_tv:

                // The indices 0 to 6 match the positions in daysArrLst.
                setBackground(mSunTv, 0);

                break;

            case R.id.mon_tv:

                setBackground(mMonTv, 1);

                break;
            case R.id.tue_tv:

                setBackground(mTueTv, 2);

                break;
            case R.id.wed_tv:
                setBackground(mWedTv, 3);

                break;
            case R.id.thu_tv:

                setBackground(mThuTv, 4);

                break;
            case R.id.fri_tv:

                setBackground(mFriTv, 5);

                break;
            case R.id.sat_tv:

                setBackground(mSatTv, 6);

                break;

            case R.id.cancel_btn:

                // Clears the form but keeps this screen open.
                clearViews();


                break;
            case R.id.save_timer:

                // A save is only attempted with a network connection. Errors while building the
                // request are logged.
                if (Utils.isNetworkAvailable(this)) {

                    try {

                        setTimerToServer();

                    } catch (Exception e) {
                        Log.e(TAG, "Exception:-:" + e.getMessage());
                    }


                } else {

                    Utils.showMessageDialog("No Internet", CreateTimerActivity.this);
                }
                break;

            default:
                break;


        }

    }

    /**
     * Resets the inputs. Unchecking mRepeatCb triggers onCheckedChanged, which zeroes daysArrLst
     * if the box was checked.
     */
    private void clearViews() {

        mSceneNameEt.setText("");
        mTimerEt.setText("");

        mRepeatCb.setChecked(false);

        adSwitch.setChecked(false);


        setDays(mSunTv, false);
        setDays(mMonTv, false);
        setDays(mTueTv, false);
        setDays(mWedTv, false);
        setDays(mThuTv, false);
        setDays(mFriTv, false);
        setDays(mSatTv,false);

    }

    /**
     * Validates the name and time, builds a SetTimer URL whose Value packs the timer's fields with
     * dashes, and sends it as a GET. The reply reaches showConfirmationDialogExt.
     */
    private void setTimerToServer() {


        String finalUrl = "";
        // Encoded for the query; the "~" that stands for a space is kept as it is.
        String sceneName = Uri.encode(mSceneNameEt.getText().toString().trim().replaceAll(" ","~"));

        Log.e(TAG, "sceneName:-:" + sceneName+"TimerType:-:"+timerType);

        String dateTime = mTimerEt.getText().toString().trim();


        // An empty name marks the field with an error and sends nothing.
        if (!TextUtils.isEmpty(sceneName) && sceneName.length() > 0) {

            if (!TextUtils.isEmpty(dateTime) && dateTime.length() > 0) {


                String ADStr = "0", repeatStr = "0";

                if (adSwitch.isChecked()) {

                    ADStr = "1";

                } else {

                    ADStr = "0";

                }

                if (mRepeatCb.isChecked()) {

                    repeatStr = "1";

                } else {

                    repeatStr = "0";

                }

                StringBuilder sb = new StringBuilder();

                // With repeat on, days joins the list in order, e.g. only Monday and Friday on
                // gives "0100010". With repeat off it is always seven zeros.
                if (mRepeatCb.isChecked()) {

                    for (int i = 0; i < daysArrLst.size(); i++) {

                        sb.append(daysArrLst.get(i));
                    }

                } else {

                    for (int i = 0; i < 7; i++) {

                        sb.append("0");
                    }

                }


                String days = sb.toString();

                // A new timer takes its type from where the screen was opened. Any other "From"
                // value leaves 0, which matches no case below.
                if (timerType == 0){

                    switch (mFromStr){

                        case "Master":
                            timerType = 1;
                            break;

                        case "RoomWiseTimer":

                            timerType = 2;

                            break;

                        case "ApplianceWiseTimer":

                            timerType = 3;
                            break;

                        default:

                            break;
                    }
                }

                // Repeat with at least one day builds the URL; repeat with no day shows a message
                // and stops. Value order is name, roomId (type 3 only), selection (types 2 and 3),
                // "0", time, repeat flag, days, AD flag, e.g. type 2 gives
                // name-sel-0-time-1-0100010-1.
                if (repeatStr.equals("1") && days.contains("1")){


                    switch (timerType){

                        case 1:

                            finalUrl = baseUrl + "SetTimer?MacId=" +Utils.MACID+
                                    "&IMEI=" + Utils.IMEI +
                                    "&TimerType=1&Value=" + sceneName +"-0-"+ dateTimeSelectedStr + "-" +repeatStr+"-"+days+"-"+ADStr;

                            break;
                        case 2:

                            finalUrl = baseUrl + "SetTimer?MacId=" +Utils.MACID+
                                    "&IMEI=" + Utils.IMEI +
                                    "&TimerType=2&Value=" + sceneName + "-" + checkedStatusStr+"-0-" + dateTimeSelectedStr + "-" +repeatStr+"-"+days+"-"+ADStr;

                            break;

                        case 3:

                            finalUrl = baseUrl + "SetTimer?MacId=" + Utils.MACID +
                                    "&IMEI=" + Utils.IMEI +
                                    "&TimerType=3&Value=" + sceneName + "-" + roomId + "-" + checkedStatusStr + "-0-"+dateTimeSelectedStr + "-" +repeatStr+"-"+days+"-"+ADStr;

                            break;

                        default:

                            break;

                    }

                }else if (repeatStr.equals("1")) {

                    Utils.showMessageDialog("Select atleast one day",CreateTimerActivity.this);
                    return;
                }

                // The non-repeating path uses the same layouts with repeat flag "0" and seven zero
                // days.
                if (repeatStr.equals("0")) {

                    switch (timerType) {

                        case 1:

                            finalUrl = baseUrl + "SetTimer?MacId=" + Utils.MACID +
                                    "&IMEI=" + Utils.IMEI +
                                    "&TimerType=1&Value=" + sceneName + "-0-" + dateTimeSelectedStr + "-" + repeatStr + "-" + days + "-" + ADStr;

                            break;
                        case 2:

                            finalUrl = baseUrl + "SetTimer?MacId=" + Utils.MACID +
                                    "&IMEI=" + Utils.IMEI +
                                    "&TimerType=2&Value=" + sceneName + "-" + checkedStatusStr + "-0-" + dateTimeSelectedStr + "-" + repeatStr + "-" + days + "-" + ADStr;

                            break;

                        case 3:

                            finalUrl = baseUrl + "SetTimer?MacId=" + Utils.MACID +
                                    "&IMEI=" + Utils.IMEI +
                                    "&TimerType=3&Value=" + sceneName + "-" + roomId + "-" + checkedStatusStr + "-0-" + dateTimeSelectedStr + "-" + repeatStr + "-" + days + "-" + ADStr;

                            break;

                        default:

                            break;

                    }
                }

                Log.e(TAG, "finalUrl:-:" + finalUrl);

                // The request is a GET. The reply's "SetTimer" array is read, and the last entry's
                // Code and Message are the ones passed to the dialog.
                StringRequest strRequest = new StringRequest(Request.Method.GET, finalUrl,
                        new Response.Listener<String>() {
                            // If the array is empty, the dialog shows an empty message with code
                            // 0.
                            private String message = "";

                            private int code = 0;

                            @Override
                            public void onResponse(String response) {

                                Log.e(TAG, "response:-:" + response);

                                try {

                                    JSONObject json = new JSONObject(response);
                                    // Getting JSON Array node
                                    JSONArray jsonArray = json.getJSONArray("SetTimer");

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                                        code = jsonObject1.getInt("Code");
                                        message = jsonObject1.getString("Message");

                                    }

                                    try {

                                        showConfirmationDialogExt(message, code);

                                    } catch (Exception e) {

                                        Log.e(TAG, "Exception:-:" + e.getMessage());
                                    }

                                } catch (JSONException e) {

                                    // On malformed JSON no dialog is shown; only the progress
                                    // dialog is closed.
                                    pd.dismiss();

                                    Log.e(TAG, "JSONException:-:" + e.getMessage());
                                }

                                pd.dismiss();

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or server failure is only logged; the user sees no message.
                        Log.e("makeIRClientRequest()", "Error : " + volleyError.getMessage());

                        pd.dismiss();

                    }
                });
                // AppController's queue sends the request asynchronously, and Volley delivers the
                // callbacks on the main thread.
                AppController.getInstance().addToRequestQueue(strRequest);

            } else {
                // A chosen time is required as well as a name.
                Utils.showMessageDialog("Plese select time", CreateTimerActivity.this);
            }


        } else {
            mSceneNameEt.setError("Required!");
        }

    }


    /**
     * Toggles one day by comparing the label's current background ConstantState with the "on"
     * drawable's. Drawables loaded from the same resource share that state. Tapping Monday while
     * on turns it off and sets daysArrLst[1] to "0".
     */
    private void setBackground(TextView tv, int i) {



        String dayStatus;


        if (tv.getBackground().getConstantState() == ContextCompat.getDrawable(CreateTimerActivity.this, R.drawable.oc_appliance_count_bg).getConstantState()) {

            tv.setBackgroundResource(R.drawable.timer_off_repeat);

            dayStatus = "0";

        } else {

            tv.setBackgroundResource(R.drawable.oc_appliance_count_bg);

            dayStatus ="1";

        }

        Log.e(TAG,"dayStatus "+dayStatus);

        daysArrLst.set(i,dayStatus);


    }


    /**
     * Unchecking repeat zeroes all seven flags and day labels, reading the labels as mLlDays'
     * children.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


        switch (compoundButton.getId()){

            case R.id.no_repeat_cb:

                if (!b){

                    // The day labels are mLlDays' children, Sunday first, as in daysArrLst.
                    for (int i=0;i<7;i++){
                        daysArrLst.set(i,"0");
                        setDays((TextView) mLlDays.getChildAt(i), false);
                    }

                }
                // Sets the state the box already has, so the listener is not fired again.
                mRepeatCb.setChecked(b);

                break;

            case R.id.ad_switch:

                adSwitch.setChecked(b);


                break;

                default:

                    break;

        }


    }

    /**
     * Shows the service's message. OK with code 200 opens MainActivity with From set to
     * "CreateTimer"; any other code just closes the dialog. This activity is not finished in
     * either case.
     */
    public void showConfirmationDialogExt(String message, final int code) {
        final AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

        alertBox.setTitle("OneControl");
        alertBox.setMessage(message);

        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (code == 200) {
                    Intent intent = new Intent(CreateTimerActivity.this, MainActivity.class);
                    intent.putExtra("From", "CreateTimer");
                    startActivity(intent);
                }


            }
        });
        alertBox.show();
    }

}
