/*
 * Shows the rooms of one gateway as a list and turns taps on that list into control commands for
 * the room appliances. When the fragment's activity is created, an HTTP GetMacInfo request loads
 * every room, and parseJson splits each room's status string into three-character appliance
 * entries and counts the ones switched on. Taps arrive through onItemClick and become
 * pipe-separated MQTT messages sent by MqttHelper, or they open an IR blaster activity or a dimmer
 * dialog. MQTT replies come back through onMqttResponse, which updates the same list of rooms in
 * place, refreshes the counts and any open dialog, and copies status and room names back to the
 * HTTP service. The fields mIntSelectedItemPosition, mIntSelectedAppPos and onOffBtn carry the
 * selected room, the selected appliance and the open state of the dialog from the tap to the
 * replies that follow.
 */
package com.galletra.onecontrol.dashboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Adapter.DashboardListAdapter;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.IRBlasterACActivity;
import com.galletra.onecontrol.IRBlasterMusicPlayerActivity;
import com.galletra.onecontrol.IRBlasterTVActivity;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.GetMacInfoModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;
import com.galletra.onecontrol.mqtt.model.MqttRoomStatusModel;
import com.galletra.onecontrol.mqtt.model.RoomsInfoMqttModel;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements OnItemClickListener, MqttHelper.responseListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Log tag used by every log call in this fragment except the one in the GetMacInfo error
     * listener.
     */
    private static final String TAG = "DashboardFragment";

    /**
     * UI Controls
     */
    TransparentProgressDialog pd;

    /**
     * Header views for the gateway name and the total count of switched-on appliances;
     * onActivityCreated looks them up on the activity.
     */
    TextView mGateNameTv, mTotalActiveCount;

    /**
     * Header layout; the click listener set on it in onResume sends the master command for the
     * first room.
     */
    LinearLayout mMasterLl;

    /**
     * Gives the 150 ms buzz when the header is pressed and when a dimmer dialog button is pressed.
     */
    Vibrator vibrator;

    /**
     * Room id of the first list entry; masterCommand reads it just before it builds the master
     * message.
     */
    public int roomIdMaster = 0;
    /**
     * When set, the next successful parseJson sends the master command once and then clears this
     * flag.
     */
    public boolean isMaster = false;
    /**
     * List that shows one row per room; setAdapter fills it.
     */
    ListView macInfoListView;

    /**
     * Gateway name read from preferences and shown in the header.
     */
    String gatewayName;

    /**
     * Set to this fragment and handed to the MqttHelper constructor, so MQTT replies arrive in
     * onMqttResponse.
     */
    MqttHelper.responseListener mqttListener = null;

    /*****
     * for Dialog
     ***/
    View view1, view2, view3, view4, view5;

    /**
     * Buttons of the dimmer dialog. A non-null onOffBtn also means the dialog is open: the dismiss
     * listener sets it to null, and parseMqttResponse checks it before it redraws the dialog or
     * clears the selection.
     */
    Button onOffBtn, levelOneBtn, levelTwoBtn, levelThreeBtn, levelFourBtn, levelFiveBtn;

    /**
     * Font loaded from the assets; showDimmerDialog applies it to onOffBtn, whose one-letter
     * labels are drawn with it.
     */
    Typeface tf1;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Data Members
     */
    ArrayList<GetMacInfoModel> getMacInfoArrLst;

    /**
     * Pairs of room id and name, rebuilt from each RoomsInfo MQTT message before those names are
     * sent to the service.
     */
    ArrayList<RoomsInfoMqttModel>  roomsInfoMqttModelArr;

    /**
     * Base address for GetMacInfo only; the status and room-name requests use
     * ServiceHandler.baseUrl.
     */
    public static String baseUrl = "http://service.example/OneControlService/OCService.svc/";

    /**
     * Built again by setAdapter on every successful load. parseMqttResponse changes its
     * mIntSelectedBtnPos field and calls notifyDataSetChanged on it, so ReceiverStatus and ActiveC
     * updates need a list that is already loaded.
     */
    private DashboardListAdapter adapter;

    /**
     * Scratch object that parseJson fills for each room before adding it to the list.
     */
    private GetMacInfoModel model;

    /**
     * Zero-based index of the appliance shown in the dimmer dialog; onClick adds one before it
     * sends, and ReceiverStatus handling uses it to pick the entry that redraws the dialog.
     */
    private int mIntSelectedAppPos;

    /**
     * Text before the first "{" of a ReceiverStatus message, with its colon removed.
     */
    private String mStrResult;

    /**
     * This fragment, passed to DashboardListAdapter so row taps come back to onItemClick.
     */
    OnItemClickListener mListener;

    /**
     * Created in onActivityCreated; if the constructor throws, this stays null and every later
     * send throws.
     */
    private MqttHelper helper;
    /**
     * Global variables
     */
    private int mIntSelectedItemPosition = -1;

    private Intent intent = null;

    /**
     * Running total of switched-on appliances; parseJson and the ReceiverStatus branch reset it to
     * zero and recount it.
     */
    private int mIntTotalActiveCnt = 0;

    /**
     * Only inflates the layout; onActivityCreated finds the views later through the activity.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard_fragment, container, false);
    }

    @Override
    public void onResume() {
        // Runs after onActivityCreated, so helper, the header views and the vibrator are already
        // set when it is used.
        super.onResume();
        /****
         * Each time will get Data from Mqtt if data Not Available will get from Service
         * **/
        try {
            // Sends "H" on the MQTT channel; if helper is null the call throws, the catch logs it,
            // and the HTTP fetch below is skipped for this resume.
            helper.sendMsg("H");                                                                   // send Message for Get the Updated Data from Mqtt if Not available will get by service

            // Fetches the rooms again over HTTP on each resume, so the list also refreshes after
            // returning from an IR blaster screen.
            if (Utils.isNetworkAvailable(getActivity()))
                getMacInfo();
            else
                Utils.showMessageDialog("No Internet.", getActivity());

        } catch (Exception e) {
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }

        // The listener is set again on each resume, which replaces the previous one rather than
        // adding another.
        mMasterLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(150);
                masterCommand();
            }
        });
    }


    /*******
     * Function for Send MQTT Message to Server For Triggering Master
     *****/
    private void masterCommand() {
        // Nothing is sent while the list is missing or empty. The master message uses the first
        // room's id: a first room with id 3 gives "A|3|M".
        if (getMacInfoArrLst != null && getMacInfoArrLst.size() > 0) {
            roomIdMaster = getMacInfoArrLst.get(0).getRoomId();
            Log.e(TAG, "MasterRUMID:-:" + roomIdMaster);
            helper.sendMsg("A" + "|" + roomIdMaster + "|" + "M");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Views are looked up with getActivity().findViewById, which works only because the
        // fragment layout is attached to the activity by this point.
        super.onActivityCreated(savedInstanceState);
        gatewayName = MyPreferences.getString(MyPreferences.PrefType.MacName, getActivity());

        pd = new TransparentProgressDialog(getActivity(), R.drawable.progress);

        macInfoListView = (ListView) getActivity().findViewById(R.id.mac_info_lv);

        mGateNameTv = (TextView) getActivity().findViewById(R.id.gateway_name);

        mTotalActiveCount = (TextView) getActivity().findViewById(R.id.total_active_count_tv);

        mMasterLl = (LinearLayout) getActivity().findViewById(R.id.ll_header);

        // The file "uifont.ttf" must exist in the assets, or createFromAsset throws and the rest
        // of the setup does not run.
        tf1 = Typeface.createFromAsset(getActivity().getAssets(), "uifont.ttf");         // Loading Custom Font For Use in TextView

        mGateNameTv.setText(gatewayName);

        // Both listener fields point to this fragment: mListener for the adapter and mqttListener
        // for MqttHelper.
        mListener = this;
        mqttListener = this;
        /****
         * initialization of Mqtt Helper
         * *****/
        try {
            // Errors from the constructor are only logged, so a failed connection setup leaves
            // helper null without telling the user.
            helper = new MqttHelper(getActivity(), mqttListener);
        } catch (Exception e) {
            Log.e(TAG, "Exception" + e.getMessage());
        }


        /***** For Vibrator ***/
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        /****
         * SwipeRefreshLayout Refresh
         */
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_layout);
        // A pull on the list calls onRefresh, and the spinner stops when the next MQTT message
        // arrives in onMqttResponse.
        swipeRefreshLayout.setOnRefreshListener(this);

        // First load of the rooms; without a network only a message is shown and the list stays
        // empty.
        if (Utils.isNetworkAvailable(getActivity()))
            getMacInfo();
        else
            Utils.showMessageDialog("No Internet.", getActivity());

    }

    /*******
     * Function for Calling IndividualRoom Data and
     * dynamic Add each rooms in Dashboard
     **********/
    private void getMacInfo() {
        // The progress dialog is closed in parseJson on both its paths, or in the error listener
        // below.
        pd.show();

        // Identifies the gateway and the phone by Utils.MACID and Utils.IMEI; neither value is
        // URL-encoded.
        String finalUrl = baseUrl + "GetMacInfo" + "?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI;

        Log.e(TAG, "finalUrl:-:" + finalUrl);

        // Volley hands both callbacks to the main thread, so parseJson can update the views
        // directly.
        StringRequest strRequest = new StringRequest(Request.Method.GET, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response:-:" + response);
                parseJson(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the progress dialog; the list keeps its last data.
                Log.e("makeIRClientRequest()", "Error : " + error.getMessage());
                pd.dismiss();
            }
        });
        // Queued on the app-wide Volley queue held by AppController.
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Expects {"MacInfo":[{ActiveCount, Info, NumOfRelays, RoomId, RoomName}, ...]}. Info holds an
     * auto-revoke flag as its first character, then three-character entries of dim level,
     * appliance symbol and on/off. For example, Info "13A10C0" gives flag "1", entries "3A1" and
     * "0C0", and one appliance switched on.
     */
    private void parseJson(String response) {
        try {
            // Reset before the recount so a reload does not add to the previous total.
            mIntTotalActiveCnt = 0;
            JSONArray jsonArray = new JSONObject(response).getJSONArray("MacInfo");
            // A new list replaces the old one, and setAdapter then builds a new adapter on it.
            getMacInfoArrLst = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                int indCnt=0;
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                model = new GetMacInfoModel();
                model.setActiveCount(jsonObject1.getInt("ActiveCount"));
                model.setInfo(jsonObject1.getString("Info"));
                model.setNumOfRelays(jsonObject1.getInt("NumOfRelays"));
                model.setRoomId(jsonObject1.getInt("RoomId"));

                // "~" in a room name stands for a space; the RoomsInfo branch of parseMqttResponse
                // turns spaces into "~" before it sends a name.
                String roomName = jsonObject1.getString("RoomName");
                if (roomName.contains("~")) {
                    roomName = roomName.replace("~", " ");
                }
                model.setRoomName(roomName);

                String appRevokeDimmTypeStatus = model.getInfo();
                // Drops the auto-revoke flag so the rest splits cleanly into groups of three.
                String appRevokeDimmTypeStatusTrim = appRevokeDimmTypeStatus.substring(1);
                ArrayList<String> arr = new ArrayList<>();
                // A length that is not a multiple of three leaves a short last chunk; for example
                // "3A10C" gives "3A1" and "0C".
                for (int k = 0; k < appRevokeDimmTypeStatusTrim.length(); k += 3) {
                    String str = appRevokeDimmTypeStatusTrim.substring(k, Math.min(k + 3, appRevokeDimmTypeStatusTrim.length()));
                    arr.add(str);
                    /***
                     * Count the appliances that are switched on
                     ****/
                    try {
                        // On a chunk shorter than three characters, charAt(2) throws; the catch
                        // logs it and the chunk is kept but not counted.
                        if (str.charAt(2) == '1') {                                         // check weather the ON_OFF status of appliance
                            mIntTotalActiveCnt = mIntTotalActiveCnt + 1;
                            /*********
                             * For Item Active count of individual Room
                             * *****/
                            indCnt=indCnt+1;

                        }
                    }catch (Exception e)
                    {
                        Log.e(TAG,"Exception "+e.getMessage());
                    }
                }
                model.setActiveListItemCnt(indCnt);
                // The first character of Info is kept as the auto-revoke flag.
                model.setAutoRevoke(String.valueOf(appRevokeDimmTypeStatus.charAt(0)));
                model.setAppDimmTypeStatusArrLst(arr);
                getMacInfoArrLst.add(model);
                // Set on each pass, so the header ends up showing the total over all rooms.
                mTotalActiveCount.setText(String.valueOf(mIntTotalActiveCnt));
                // Shares the same list object with Utils, so the in-place updates made in
                // parseMqttResponse can be seen there as well.
                Utils.mDashBoardArrLst = getMacInfoArrLst;
            }

            // The master command is sent here, after the list exists, so it uses the freshly
            // loaded first room.
            if (isMaster) {
                masterCommand();
                isMaster = false;
            }

            // The adapter is built only after every room parsed; a JSONException on any room skips
            // it and leaves the old adapter.
            setAdapter();
            pd.dismiss();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:-:" + e.getMessage());
            pd.dismiss();
        }

    }

    private void setAdapter() {
        // A reply that arrives after the page was replaced has nowhere to go.
        if (getActivity() == null) {
            return;
        }
        // An empty MacInfo array shows a message instead of an empty list.
        if (getMacInfoArrLst != null && getMacInfoArrLst.size() > 0) {
            // A new adapter each load, so rows always match the newly parsed list.
            adapter = new DashboardListAdapter(getActivity(), getMacInfoArrLst, mListener);
            macInfoListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else
            Utils.showMessageDialog("Data not available", getActivity());
    }

    /**
     * Thin wrapper around helper.sendMsg used for commands started from list rows.
     */
    private void sendMqttRequest(String msg) {
        helper.sendMsg(msg);
    }

    @Override
    public void onItemClick(View view, int i) {
        // The view id says which control in the row was tapped, and i is the row index in
        // getMacInfoArrLst.
        Log.e(TAG, "mIntSelectedItemPosition:-:" + i);

        // Stored before any branch, because the dimmer dialog, its buttons and later MQTT replies
        // all read the selected row from this field.
        mIntSelectedItemPosition = i;
        int roomId = getMacInfoArrLst.get(i).getRoomId();
        Log.e(TAG, "roomId:-:" + roomId + "Position:-:" + i);
        char appSymbol;
        int appPos;
        switch (view.getId()) {

            case R.id.ll_room_all:

                // Command for the whole room, sent as "A|roomId|R".
                sendMqttRequest("A" + "|" + roomId + "|" + "R");
                break;

            case R.id.one_tv:
                // Entries hold the dim level at index 0, the symbol at index 1 and on/off at index
                // 2. For the first appliance, "3A1" opens the dimmer dialog, "0A1" sends
                // "A|roomId|1", and "0C0" opens the TV screen.
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(0).charAt(1);
                // One-based appliance position passed to the IR blaster screen.
                appPos = 1;
                char appDimmingLevel = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(0).charAt(0);
                // Only symbols A and B with a non-zero level get the dimmer dialog; the same
                // symbols at level '0' fall through to a plain toggle.
                if ((appSymbol == 'A' || appSymbol == 'B') && appDimmingLevel != '0') {
                    showDimmerDialog(0);
                } else if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    Log.e(TAG, "appSymbol:-:" + appSymbol + " roomId:-:" + roomId + " position:-:" + i + " appPos:-:" + appPos);
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "1");
                }

                break;

            // Second appliance: the same three-way choice as the first, using entry index 1.
            case R.id.two_tv:
                appPos = 2;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(1).charAt(1);

                char appDimmingLevel1 = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(1).charAt(0);
                if ((appSymbol == 'A' || appSymbol == 'B') && appDimmingLevel1 != '0') {
                    showDimmerDialog(1);
                } else if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    Log.e(TAG, "appSymbol:-:" + appSymbol + " roomId:-:" + roomId + " position:-:" + i + " appPos:-:" + appPos);
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "2");
                }

                break;

            // From the third appliance on there is no dimmer check; the entry index is the
            // position minus one, so the row needs at least that many entries.
            case R.id.three_tv:
                appPos = 3;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(2).charAt(1);
                if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    Log.e(TAG, "appSymbol:-:" + appSymbol + " roomId:-:" + roomId + " position:-:" + i + " appPos:-:" + appPos);
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "3");
                }
                break;

            case R.id.four_tv:
                appPos = 4;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(3).charAt(1);
                if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "4");
                }
                break;

            case R.id.five_tv:
                appPos = 5;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(4).charAt(1);
                if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "5");
                }
                break;

            case R.id.six_tv:
                appPos = 6;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(5).charAt(1);
                if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "6");
                }
                break;

            case R.id.seven_tv:
                appPos = 7;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(6).charAt(1);
                if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "7");
                }
                break;

            case R.id.eight_tv:
                appPos = 8;
                appSymbol = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(7).charAt(1);
                if (appSymbol == 'C' || appSymbol == 'D' || appSymbol == 'H') {
                    sendToIRBlaster(appSymbol, roomId, i, appPos);
                } else {
                    sendMqttRequest("A" + "|" + roomId + "|" + "8");
                }
                break;


            // Mode buttons send "W|roomId|n" with n from 1 to 3.
            case R.id.mode_one_tv:
                sendMqttRequest("W" + "|" + roomId + "|" + "1");
                break;

            case R.id.mode_two_tv:
                sendMqttRequest("W" + "|" + roomId + "|" + "2");
                break;

            case R.id.mode_three_tv:
                sendMqttRequest("W" + "|" + roomId + "|" + "3");
                break;

            // Auto-revoke button sends "J|roomId" with no further value.
            case R.id.auto_revoke_tv:
                Log.e(TAG, "autorevoke called");
                sendMqttRequest("J" + "|" + roomId);
                break;

        }
    }

    /*****
     * For IR Blaster State based on Appliance Symbol
     ***/

    private void sendToIRBlaster(char appSymbol, int roomId, int i, int appPos) {
        // Callers pass only 'C', 'D' or 'H', so one of the three cases below always sets the
        // intent.
        Intent intentTV = null;
        switch (appSymbol) {
            case 'C':
                intentTV = new Intent(getActivity(), IRBlasterTVActivity.class);
                intentTV.putExtra("APPLIANCE_TYPE", "TV");
                break;
            case 'D':
                intentTV = new Intent(getActivity(), IRBlasterACActivity.class);
                intentTV.putExtra("APPLIANCE_TYPE", "AC");
                break;
            case 'H':
                intentTV = new Intent(getActivity(), IRBlasterMusicPlayerActivity.class);
                intentTV.putExtra("APPLIANCE_TYPE", "MusicPlayer");
                break;
        }
        // Extras carry the room id as a string, the room name from row i and the one-based
        // appliance position as an int.
        intentTV.putExtra("CONTROLLING", "Control");
        intentTV.putExtra("ROOM_ID", String.valueOf(roomId));
        intentTV.putExtra("ROOM_NAME", getMacInfoArrLst.get(i).getRoomName());
        intentTV.putExtra("APPLIANCE_POS", appPos);
        startActivity(intentTV);
    }

    /****
     * For Getting the updated Rooms with Each Appliance Status Of OnOff and DimmingLevel
     **/
    private void parseMqttResponse(String mqttMessage) {


        /*****
         *  If we get Receiver Status in this loop gather or get the status from mqtt with
         *  respective status we have set the data to arraylist and Add the data to Adapter
         */
        if (mqttMessage.contains("ReceiverStatus:")) {

            // Format is "ReceiverStatus:{roomId;autoRevoke;entries}{...}". For example,
            // "ReceiverStatus:{2;1;3A10C0}" splits into "ReceiverStatus:" and "2;1;3A10C0}", which
            // gives room 2, flag "1" and entries "3A1" and "0C0".
            String[] arrS = mqttMessage.split(Pattern.quote("{"));

            ArrayList<MqttRoomStatusModel> mqttRoomStatusArr = new ArrayList<>();
            ArrayList<String> arr = new ArrayList<>();

            // Collects every room in the message as id, ";", flag and entries with no separator
            // between rooms; for the example above it holds "2;13A10C0".
            StringBuilder strBuilder=new StringBuilder();

            for (int i = 0; i < arrS.length; i++) {
                if (i == 0) {
                    // The first piece is the message header, not a room.
                    mStrResult = arrS[i].replace(":", "").trim();
                } else {
                    String rooms;
                    if (arrS[i].contains("}"))
                        rooms = arrS[i].replace("}", "");
                    else
                        rooms = arrS[i];

                    // Three fields are expected; a room with fewer throws, and onMqttResponse
                    // catches and logs it, so this message is dropped.
                    String[] strInfo = rooms.split(Pattern.quote(";"));

                    MqttRoomStatusModel mqttRoomStatusModel = new MqttRoomStatusModel();
                    mqttRoomStatusModel.setRoomId(Integer.parseInt(strInfo[0]));
                    mqttRoomStatusModel.setAutoRevoke(strInfo[1]);
                    // Id and flag are added to the builder even for rooms whose status is "?".
                    strBuilder.append(mqttRoomStatusModel.getRoomId()).append(";");
                    strBuilder.append(mqttRoomStatusModel.getAutoRevoke());

                    // A new list for each room, so no two models share an entry list.
                    arr = new ArrayList<>();
                    // Split the status string into 3-character appliance entries
                    if(!strInfo[2].equals("?")) {
                        for (int k = 0; k < strInfo[2].length(); k += 3) {
                            // Same three-character split as in parseJson; the chunks also go into
                            // the builder unchanged.
                            String str = strInfo[2].substring(k, Math.min(k + 3, strInfo[2].length()));
                            strBuilder.append(str);
                            arr.add(str);
                        }
                        mqttRoomStatusModel.setAppDimTypeStatusArrLst(arr);
                        mqttRoomStatusArr.add(mqttRoomStatusModel);
                    }
                }
            }

            String receiverStatus = "";

            // Nothing in the list changes unless at least one room had a real status.
            if (mqttRoomStatusArr.size() > 0) {
                mIntTotalActiveCnt = 0;
                // Rooms are matched by room id, not by list position, so the order in the message
                // does not matter.
                for (int i = 0; i < getMacInfoArrLst.size(); i++) {
                    int indCnt=0;
                    for (MqttRoomStatusModel mqttRoomStatusModel : mqttRoomStatusArr) {
                        if (mqttRoomStatusModel.getRoomId() == getMacInfoArrLst.get(i).getRoomId()) {
                            getMacInfoArrLst.get(i).setAutoRevoke(mqttRoomStatusModel.getAutoRevoke());
                            // The reply's entry list replaces the row's list object, so later
                            // reads of the row see the new list.
                            getMacInfoArrLst.get(i).setAppDimmTypeStatusArrLst(mqttRoomStatusModel.getAppDimTypeStatusArrLst());
                            // Only the report of the selected room redraws its open dimmer dialog.
                            if (i == mIntSelectedItemPosition)
                                receiverStatus = mqttRoomStatusModel.getAppDimTypeStatusArrLst().get(mIntSelectedAppPos);
                        }
                    }
                    // Every row is recounted, including rows this message did not touch. For
                    // example, two rooms with 2 and 1 entries switched on give a total of 3.
                    for (int j = 0; j < getMacInfoArrLst.get(i).getAppDimmTypeStatusArrLst().size(); j++) {
                        if (getMacInfoArrLst.get(i).getAppDimmTypeStatusArrLst().get(j).charAt(2) == '1') {
                            indCnt = indCnt + 1;
                        }
                    }
                    getMacInfoArrLst.get(i).setActiveListItemCnt(indCnt);
                    mIntTotalActiveCnt = mIntTotalActiveCnt + indCnt;
                }
                mTotalActiveCount.setText(String.valueOf(mIntTotalActiveCnt));
                // The collected status is copied to the service only when a network is available.
                if (Utils.isNetworkAvailable(getActivity())) {
                    SetReceiversStatusExt(strBuilder.toString());
                }
            }

            // Set again outside the if, so a message with no usable room shows the current total
            // again.
            mTotalActiveCount.setText(String.valueOf(mIntTotalActiveCnt));
            /***
             * For Updating TheGraphicalDialog
             * **/
            if (onOffBtn != null && !receiverStatus.isEmpty()) {


                // receiverStatus is the selected appliance's entry from this message, so the open
                // dialog shows the state the gateway reports.
                char dimLevel = receiverStatus.charAt(0);
                char appSymbol = receiverStatus.charAt(1);
                char onOffVal = receiverStatus.charAt(2);

                // Off: all levels turn grey, and the button gets the off letter for symbol A or B.
                if (onOffVal == '0') {
                    offAllAppliances();
                    if (appSymbol == 'A') {
                        onOffBtn.setText("H");
                    } else if (appSymbol == 'B') {
                        onOffBtn.setText("P");
                    }
                } else if (onOffVal == '1') {
                    if (appSymbol == 'A') {
                        onOffBtn.setText("G");
                    } else if (appSymbol == 'B') {
                        onOffBtn.setText("Q");
                    }
                    setLevelsOnOffBasedOnDim(dimLevel);
                }
            } else if (onOffBtn == null) mIntSelectedItemPosition = -1;

            /*****
             *  Setting zero because for UI Update Each Time
             */
            adapter.mIntSelectedBtnPos = 0;
            // Redraws the rows with the updated entries and counts.
            adapter.notifyDataSetChanged();
        }

        /****
         * If we get Active Count Based on the rooms. we will parse the room Number and Active Counts
         * from Mqtt
         */
        else if (mqttMessage.contains("ActiveC:")) {
            // Format is "ActiveC:{roomId;count}{...}". For example, "ActiveC:{0;5}{3;2}" splits
            // into "", "0;5}" and "3;2}"; the first piece is skipped, "3;2}" becomes room 3 with
            // count 2, and room 0 puts "5" in the header.
            String[] arrsplt = mqttMessage.split(":");
            String countStr = arrsplt[1];
            String[] countArr = countStr.split(Pattern.quote("{"));
            int j = 0;
            for (String aCountArr : countArr) {

                if (j > 0) {
                    // The index of ";" is taken before the semicolons are removed, so it still
                    // marks the end of the id in the stripped string.
                    int idEnd = aCountArr.indexOf(";");
                    String strReplace = aCountArr.replace(";", "");
                    String strReplace2 = strReplace.replace("}", "");

                    /****
                     *  For Displayng the Active Counts based on each rooms and total Active Counts
                     */
                    int roomId = Integer.parseInt(strReplace2.substring(0, idEnd));
                    /*******
                     * Selected position of list +1 for matching room id with both active list and
                     * Responce room number
                     * ****/
                    if (roomId == mIntSelectedItemPosition + 1 && roomId > 0) {
                        // Only the selected row's count changes; counts for other rooms in the
                        // message are ignored.
                        int count = Integer.parseInt(strReplace2.substring(idEnd));
                        getMacInfoArrLst.get(mIntSelectedItemPosition).setActiveCount(count);

                    }
                    /*******
                     * If room id == 0 then the active count are for total active counts
                     * ******/
                    else if (roomId == 0) {
                        // Room 0 carries the gateway total, and it is shown as text without
                        // parsing.
                        String count = strReplace2.substring(idEnd);
                        mTotalActiveCount.setText(count);

                    }
                }
                j++;
            }
        /*Updating the selected item position with -1 for perform next individual request, unless the dimmer dialog still needs it*/
            if (onOffBtn == null)
                mIntSelectedItemPosition = -1;
            // Redraws the rows so the new count of the selected room shows.
            adapter.notifyDataSetChanged();
        }

        /****
         * For Updating the Rooms name if Any Name Changes in Service End
         * We will get the Rooms info with name and update in our list adapters
         */
        else if (mqttMessage.contains("RoomsInfo:") && !mqttMessage.contains("?")) {

            // This branch runs only when the message has no "?" anywhere.
            Log.e(TAG, "strBodyRI:-:" + mqttMessage);

            try {

                // This local variable hides the field of the same name, so the field keeps its
                // ReceiverStatus value.
                String mStrResult = "";
                // Format is "RoomsInfo:{id;name}{...}". For example, "{2;Living Room}" gives id
                // "2" and name "Living Room".
                String[] arrS=mqttMessage.split(Pattern.quote("{"));

                roomsInfoMqttModelArr=new ArrayList<>();

                for (int i=0;i<arrS.length;i++){

                    RoomsInfoMqttModel roomsInfoMqttModel=new RoomsInfoMqttModel();

                    if(i==0){
                        mStrResult=arrS[i].replace(":","").trim();
                    }
                    else {
                        // Rooms are read only when the header is exactly "RoomsInfo".
                        if(mStrResult.equals("RoomsInfo")){
                            String rooms;
                            if(arrS[i].contains("}")){
                                rooms=arrS[i].replace("}","");
                            }else
                                rooms=arrS[i];

                            int idEnd=rooms.indexOf(";");
                            // Every ";" is removed, so one inside a name would be dropped from
                            // that name as well.
                            rooms=rooms.replace(";","");

                            roomsInfoMqttModel.setRoomId(rooms.substring(0,idEnd));
                            roomsInfoMqttModel.setRoomName(rooms.substring(idEnd));
                            roomsInfoMqttModelArr.add(roomsInfoMqttModel);
                        }
                    }
                }

                // Names go only to the service; the list shows them after the next GetMacInfo
                // load.
                if(Utils.isNetworkAvailable(getActivity())) {

                    Log.e(TAG, "roomsInfoMqttModelArr size:-:" + roomsInfoMqttModelArr.size());

                    for (int j = 0; j < roomsInfoMqttModelArr.size(); j++) {


                        String roomId = roomsInfoMqttModelArr.get(j).getRoomId();
                        String newRoomName = roomsInfoMqttModelArr.get(j).getRoomName();

                        // Spaces become "~", which parseJson turns back into spaces when it reads
                        // the names.
                        newRoomName = newRoomName.replace(" ", "~");

                        Log.e(TAG, "RumNmw:-:" + roomsInfoMqttModelArr.get(j).getRoomName() + "j " + j);
                        // Id and name are URL-encoded as UTF-8, unlike MACID and IMEI.
                        String url = ServiceHandler.baseUrl + "SetRoomNameMExt?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&RoomNumber=" + URLEncoder.encode(roomId, "UTF-8") + "&RoomName=" + URLEncoder.encode(newRoomName, "UTF-8");

                        /***
                         * Calling service to save the room name
                         **/
                        Log.e(TAG, "SetReceiversStatusExt:-:" + url);
                        // One request for each room; replies and errors are only logged.
                        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e(TAG, "response1:-:" + response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e(TAG, "onErrorResponse1:-:" + error.getMessage());
                            }
                        });
                        AppController.getInstance().addToRequestQueue(strRequest);
                    }

                }
            }catch (Exception e)
            {
                Log.e(TAG,"Exception:-:"+e.getMessage());
            }
        }
    }


    /****
     * Updating Each Rooms Receiver Same as Response
     * *****/
    private void SetReceiversStatusExt(String mqttMsg) {

        // Value is MACID, ";" and the string built in the ReceiverStatus branch, added to the URL
        // without encoding.
        String url = ServiceHandler.baseUrl + "SetReceiversStatusExt?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&Value=" + Utils.MACID + ";" + mqttMsg;
        Log.e(TAG, "SetReceiversStatusExt:-:" + url);

        // The reply is only logged; local state does not depend on it.
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "response1:-:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "onErrorResponse1:-:" + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(strRequest);

    }

    /*****
     * Handles messages received from Mqtt
     * ****/
    @Override
    public void onMqttResponse(String res) {

        // Any MQTT message, of any kind, stops the pull-to-refresh spinner.
        swipeRefreshLayout.setRefreshing(false);
        Log.e(TAG, "MACIDS:-:" + Utils.MACID);

        // Logs the topics from MqttHelper's static fields; they are read only when a helper
        // exists.
        if (helper != null) {
            Log.e(TAG, "mDPublishTopic:-:" + MqttHelper.mPublishTopic);
            Log.e(TAG, "mDSubscribeTopic:-:" + MqttHelper.mSubscribeTopic);
        }

        try {
            // A message that does not match the expected formats throws a runtime exception, which
            // is logged here so the rest of the fragment keeps running.
            parseMqttResponse(res);
        } catch (RuntimeException e) {
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }
    }

    @Override
    public void onMqttFailure() {

    }

    @Override
    public void onDeliveryComplete() {

    }

    /****
     * For Appliances Dailog
     **/
    public void showDimmerDialog(int i) {
        // i is the zero-based appliance index within the selected row; the caller must have set
        // mIntSelectedItemPosition first.
        mIntSelectedAppPos = i;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dimmer_dialog, null);
        // Makes the dialog content slightly see-through.
        dialogView.setAlpha(0.90f);

        dialogBuilder.setView(dialogView);

        onOffBtn = (Button) dialogView.findViewById(R.id.app_on_off);


        levelOneBtn = (Button) dialogView.findViewById(R.id.level_1);
        levelTwoBtn = (Button) dialogView.findViewById(R.id.level_2);
        levelThreeBtn = (Button) dialogView.findViewById(R.id.level_3);
        levelFourBtn = (Button) dialogView.findViewById(R.id.level_4);
        levelFiveBtn = (Button) dialogView.findViewById(R.id.level_5);


        onOffBtn.setTypeface(tf1);

        view1 = dialogView.findViewById(R.id.view1);
        view2 = dialogView.findViewById(R.id.view2);
        view3 = dialogView.findViewById(R.id.view3);
        view4 = dialogView.findViewById(R.id.view4);
        view5 = dialogView.findViewById(R.id.view5);

        // Level and on/off come from the row's current entry, so the dialog opens showing the last
        // known state.
        char dimmingLevel = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(i).charAt(0);

        char onOffVal = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(i).charAt(2);

        if (onOffVal == '1')
            setLevelsOnOffBasedOnDim(dimmingLevel);
        else
            offAllAppliances();



        /*
         * Updating Appliance Name and OnOff Status
         **/
        String appDimmTypeStatusStr = getMacInfoArrLst.get(mIntSelectedItemPosition).getAppDimmTypeStatusArrLst().get(i);
        // Symbols A and B each have one letter for on and one for off, drawn with the custom font;
        // any other symbol leaves the label as the layout sets it.
        switch (appDimmTypeStatusStr.charAt(1)) {
            case 'A':
                if (appDimmTypeStatusStr.charAt(2) == '1') {
                    onOffBtn.setText("G");
                } else
                    onOffBtn.setText("H");
                break;
            case 'B':
                if (appDimmTypeStatusStr.charAt(2) == '1') {
                    onOffBtn.setText("Q");
                } else
                    onOffBtn.setText("P");

                break;
        }

        // All six buttons share this fragment's onClick, which tells them apart by view id.
        onOffBtn.setOnClickListener(this);
        levelOneBtn.setOnClickListener(this);
        levelTwoBtn.setOnClickListener(this);
        levelThreeBtn.setOnClickListener(this);
        levelFourBtn.setOnClickListener(this);
        levelFiveBtn.setOnClickListener(this);

        final AlertDialog alertDialog = dialogBuilder.create();
        // Clearing onOffBtn when the dialog closes stops MQTT replies from redrawing it and lets
        // them reset the selected row.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onOffBtn = null;                                                                    // the dialog is closed: nothing left to redraw
            }
        });

        // Only the dialog fields are shared, so opening another dialog points them at the new one.
        alertDialog.show();
    }


    /*****
     * SetLevel & on & off based on the Dim level.
     **/
    private void setLevelsOnOffBasedOnDim(char dimmingLevel) {

        // For level n, buttons below n get the blue background, button n the highlighted one and
        // those above grey; bars 1 to n turn cyan. For example, '3' gives blue, blue, highlight,
        // grey, grey and three cyan bars.
        onOffBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        // A level outside '1' to '5', such as '0', leaves the buttons and bars as they were.
        switch (dimmingLevel) {
            case '1':
                levelOneBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg);
                levelTwoBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
                levelThreeBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
                levelFourBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
                levelFiveBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);

                levelFiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                view1.setBackgroundResource(R.color.cyan2);
                view2.setBackgroundResource(R.color.gray);
                view3.setBackgroundResource(R.color.gray);
                view4.setBackgroundResource(R.color.gray);
                view5.setBackgroundResource(R.color.gray);

                break;
            case '2':
                levelOneBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelTwoBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg);
                levelThreeBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
                levelFourBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
                levelFiveBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);

                levelFiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                view1.setBackgroundResource(R.color.cyan2);
                view2.setBackgroundResource(R.color.cyan2);
                view3.setBackgroundResource(R.color.gray);
                view4.setBackgroundResource(R.color.gray);
                view5.setBackgroundResource(R.color.gray);
                break;
            case '3':
                levelOneBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelTwoBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelThreeBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg);
                levelFourBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
                levelFiveBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);

                levelFiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                view1.setBackgroundResource(R.color.cyan2);
                view2.setBackgroundResource(R.color.cyan2);
                view3.setBackgroundResource(R.color.cyan2);
                view4.setBackgroundResource(R.color.gray);
                view5.setBackgroundResource(R.color.gray);
                break;
            case '4':
                levelOneBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelTwoBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelThreeBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelFourBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg);
                levelFiveBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);

                levelFiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                view1.setBackgroundResource(R.color.cyan2);
                view2.setBackgroundResource(R.color.cyan2);
                view3.setBackgroundResource(R.color.cyan2);
                view4.setBackgroundResource(R.color.cyan2);
                view5.setBackgroundResource(R.color.gray);
                break;
            case '5':
                levelOneBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelTwoBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelThreeBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelFourBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_blue);
                levelFiveBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg);

                levelFiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));

                view1.setBackgroundResource(R.color.cyan2);
                view2.setBackgroundResource(R.color.cyan2);
                view3.setBackgroundResource(R.color.cyan2);
                view4.setBackgroundResource(R.color.cyan2);
                view5.setBackgroundResource(R.color.cyan2);

                break;

        }
    }

    private void offAllAppliances() {

        // Turns every level button and bar grey, showing the appliance as off whatever its stored
        // level.
        onOffBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
        view1.setBackgroundResource(R.color.gray);
        view2.setBackgroundResource(R.color.gray);
        view3.setBackgroundResource(R.color.gray);
        view4.setBackgroundResource(R.color.gray);
        view5.setBackgroundResource(R.color.gray);
        levelOneBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
        levelTwoBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
        levelThreeBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
        levelFourBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
        levelFiveBtn.setBackgroundResource(R.drawable.oc_appliance_count_bg_grey);
        levelFiveBtn.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
    }

    @Override
    public void onClick(View view) {

        // Shake animation, played only on the on/off button.
        Animation animation;

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        vibrator.vibrate(150);
        // Uses the row chosen in onItemClick; the dialog is open only while that selection holds.
        int roomId = getMacInfoArrLst.get(mIntSelectedItemPosition).getRoomId();

        switch (view.getId()) {

            // Each case sends the one-based appliance position. For example, room 7, appliance
            // index 1 and level 4 send "B|7|24".
            case R.id.app_on_off:
                onOffBtn.startAnimation(animation);

                // Toggle for the dialog's appliance, the same message a list tap sends for a plain
                // appliance.
                helper.sendMsg("A" + "|" + roomId + "|" + (mIntSelectedAppPos + 1));
                break;

            case R.id.level_1:
                helper.sendMsg("B" + "|" + roomId + "|" + (mIntSelectedAppPos + 1) + "" + 1);
                break;
            case R.id.level_2:
                helper.sendMsg("B" + "|" + roomId + "|" + (mIntSelectedAppPos + 1) + "" + 2);
                break;
            case R.id.level_3:
                helper.sendMsg("B" + "|" + roomId + "|" + (mIntSelectedAppPos + 1) + "" + 3);
                break;
            case R.id.level_4:

                helper.sendMsg("B" + "|" + roomId + "|" + (mIntSelectedAppPos + 1) + "" + 4);
                break;
            case R.id.level_5:

                helper.sendMsg("B" + "|" + roomId + "|" + (mIntSelectedAppPos + 1) + "" + 5);
                break;

        }
    }


    /**
     * Pull-to-refresh asks over MQTT with "C|0" instead of calling the HTTP service.
     */
    @Override
    public void onRefresh() {
        helper.sendMsg("C|0");
    }
}
