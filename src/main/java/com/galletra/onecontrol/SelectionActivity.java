/*
 * Lists the gateways linked to this phone's device ID and opens the control screen for the one the
 * user picks. On each resume, the READ_PHONE_STATE permission is checked or requested, the device
 * ID is read and stored, and the gateway list is fetched from the server, parsed and bound to the
 * recycler view. Tapping an entry either reuses a PIN already stored for that gateway, or asks for
 * one and checks it with the server. Both paths end in proceedNext, which records the gateway, its
 * role and the MQTT topics in shared static fields and preferences before it starts MainActivity.
 * When the list request fails, NetCheckTask runs and opens the offline rooms if the saved Wi-Fi
 * network is in range but no connection is reported.
 */
package com.galletra.onecontrol;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Child.ChildAdapters.MacUsersAdapter;
import com.galletra.onecontrol.Child.ChildModels.MacUsersModel;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Offline.OfflineRoomsActivity;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.OneControlPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.galletra.onecontrol.mqtt.MqttHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectionActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener, MqttHelper.responseListener {
    Button btnLogin, btnRegister, btnGetIMEI;
    RecyclerView userRecyclerView;
    MacUsersAdapter adapter;
    /**
     * Holds the gateway entries from the last list response. onItemClick, requestPIN and
     * proceedNext index it by the tapped position, so it must be the same list the adapter shows.
     */
    ArrayList<MacUsersModel> data = new ArrayList<>();
    private OnItemClickListener listener;
    OneControlPreferences mPreferences;
    /**
     * Request code sent with both permission requests and matched in onRequestPermissionsResult;
     * results with any other code are ignored there.
     */
    public static int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;
    /**
     * Device ID from the last read in doPermissionGrantedStuffs; showIMEIDialog displays whatever
     * it holds at that moment.
     */
    public static String imei;
    TransparentProgressDialog pd;
    int pos;
    boolean isPinEntered, isConnEstb;
    TextView tvSelect, bannerTv;
    boolean isUnknownhost = false;
    MqttHelper.responseListener mqttListener = null;
    private MqttHelper helper;
    private String TAG = SelectionActivity.class.getSimpleName();
    /**
     * PIN as last submitted in the dialog, with spaces already replaced by "~".
     */
    private String mStrPin = "";
    private boolean mIsCorrectMacPin = false;
    /**
     * Position of the last tapped entry. parseJson needs it after the server accepts the PIN,
     * because the network callback carries no position.
     */
    private int mPosition = 0;
    /**
     * PIN dialog, kept so that parseJson can close it after a "Valid" response.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);
        listener = this;
        mqttListener = this;
        mPreferences = new OneControlPreferences(this);
        pd = new TransparentProgressDialog(this, R.drawable.progress);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnGetIMEI = (Button) findViewById(R.id.btnGetIMEI);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        bannerTv = (TextView) findViewById(R.id.show_banner);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnGetIMEI.setOnClickListener(this);

        userRecyclerView = (RecyclerView) findViewById(R.id.mac_users_recyclerView);
        LinearLayoutManager llMgr = new LinearLayoutManager(this);
        llMgr.setOrientation(LinearLayoutManager.VERTICAL);
        userRecyclerView.setLayoutManager(llMgr);
        Utils.getDBFile(this);
    }

    /**
     * Clearing the selected gateway and PIN means this screen always starts with no selection.
     * loadIMEI then reloads the gateway list, so the list is fetched again on every resume once
     * the permission is held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utils.MACID = "";
        Utils.MACPIN ="";
        loadIMEI();
    }

    @Override
    public void onBackPressed() {
        // On API 16 and above, back closes this activity and every activity below it in the task.
        // Below API 16 the press does nothing, because super is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            finishAffinity();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                Intent intentLogin = new Intent(SelectionActivity.this, LoginActivity.class);
                startActivity(intentLogin);
                break;
            case R.id.btnRegister:
                Intent intent = new Intent(SelectionActivity.this, OTPActivity.class);
                startActivity(intent);
                break;
            case R.id.btnGetIMEI:
                showIMEIDialog();
                break;
        }
    }

    /**
     * If the permission is already held, loadIMEI reads the ID synchronously and the dialog shows
     * the fresh value; otherwise it shows the previous value while the request runs. Calling
     * loadIMEI also refetches the gateway list.
     */
    private void showIMEIDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("OneControl");
        loadIMEI();
        alert.setMessage(imei);
        alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        alert.show();
    }

    /**
     * Either starts the permission flow or goes straight to reading the device ID. The permission
     * callback and the denial alert's button both come back through here.
     */
    public void loadIMEI() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            requestReadPhoneStatePermission();
        } else {
            doPermissionGrantedStuffs();
        }
    }

    //Requesting permission
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void requestReadPhoneStatePermission() {
        // A rationale dialog comes first when the system says either permission should be
        // explained. Its only button re-requests both, and setCancelable(false) leaves no other
        // way out of it.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(this)
                    .setTitle("Permission Request")
                    .setMessage("Permission for enable to read phone state")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //re-request
                            ActivityCompat.requestPermissions(SelectionActivity.this,
                                    new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    })
                    .setIcon(R.drawable.onecontrol_icon)
                    .show();
        } else {
            // Permissions have not been granted yet. Request them directly.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only grantResults[0], the READ_PHONE_STATE result, decides, so READ_EXTERNAL_STORAGE may
        // be denied without blocking the flow. A denial, or an empty result from a cancelled
        // request, shows alertAlert. Its button calls loadIMEI again, so the user is asked until
        // the permission is granted.
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // index 0 is READ_PHONE_STATE
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                doPermissionGrantedStuffs();
            } else {
                alertAlert("Permission for enable to read phone state");
            }
        }
    }

    // Alert Message
    private void alertAlert(String msg) {
        // The dialog is not cancelable, so the only way to close it is the button, which restarts
        // the permission check.
        new AlertDialog.Builder(this)
                .setTitle("Permission Request")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the IMEI if the permission was granted since; otherwise asks again.
                        loadIMEI();
                    }
                })
                .setIcon(R.drawable.onecontrol_icon)
                .show();
    }

    /**
     * Reads the device ID and stores it, and Utils.IMEI takes the copy read back from preferences.
     * The gateway list is fetched only when that copy is non-empty and a network is available.
     * With no network a "No Internet." dialog appears; with an empty ID nothing further happens.
     */
    public void doPermissionGrantedStuffs() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        imei = tm.getDeviceId();
        mPreferences.storeIMEI(imei);
        Utils.IMEI = imei;
        Utils.IMEI = mPreferences.getIMEI();
        if (Utils.IMEI != null && !Utils.IMEI.equals("")) {
            if (Utils.isNetworkAvailable(this)) {
                getUserMacsFromServer();
            } else {
                Utils.showMessageDialog("No Internet.", SelectionActivity.this);
            }
        }
        Log.e("Register", "IMEI : " + imei);
    }

    /**
     * Shows the shared progress dialog, then queues a GET on the app's Volley queue for the
     * gateways linked to Utils.IMEI. Both callbacks run on the main thread, and both hide the
     * dialog.
     */
    private void getUserMacsFromServer() {
        Utils.showProgressDialog(SelectionActivity.this);
        String url = ServiceHandler.baseUrl + "GetUserMacs?IMEI=" + Utils.IMEI;
        Log.e(TAG, "get user macs : " + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The parsed list replaces data before it is bound, so any position tapped
                        // later refers to this response.
                        data = parseJSON(response);
                        setDataBinding(data);
                        Utils.hideProgressDialog();
                        isUnknownhost = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error : " + error.getMessage());
                        isUnknownhost = false;
                        Utils.showMessageDialog("No Internet.", SelectionActivity.this);
                        Utils.hideProgressDialog();
                        // On the gateway's Wi-Fi without internet, the offline rooms open.
                        new NetCheckTask().execute();
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Expects an object whose "User Macs" array holds objects with Id, IsMaster, MacName, UID and
     * LOV. Any error, including a missing key, is logged and ends the loop, but the entries parsed
     * before it are still returned. A malformed body therefore yields an empty list, which
     * setDataBinding shows as the banner.
     */
    private ArrayList<MacUsersModel> parseJSON(String json) {
        ArrayList<MacUsersModel> list = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(json);
            JSONArray arrayValues = response.getJSONArray("User Macs");
            if (arrayValues.length() != 0) {
                for (int i = 0; i < arrayValues.length(); i++) {
                    JSONObject jsonObject = arrayValues.getJSONObject(i);
                    MacUsersModel model = new MacUsersModel();
                    int id = jsonObject.getInt("Id");
                    boolean isMaster = jsonObject.getBoolean("IsMaster");
                    String macName = jsonObject.getString("MacName");
                    String uid = jsonObject.getString("UID");
                    int lov = jsonObject.getInt("LOV");

                    model.setId(id);
                    model.setMaster(isMaster);
                    model.setMacName(macName);
                    model.setUid(uid);
                    model.setLOV(lov);

                    list.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "parseJSON error : " + e.getMessage());
        }
        return list;
    }

    /**
     * A non-null, non-empty list shows the heading and the list, using a new adapter built on that
     * same list. Otherwise both are hidden and the banner takes their place.
     */
    private void setDataBinding(ArrayList<MacUsersModel> model) {
        if (model != null && model.size() > 0) {
            bannerTv.setVisibility(View.GONE);
            userRecyclerView.setVisibility(View.VISIBLE);
            tvSelect.setVisibility(View.VISIBLE);

            adapter = new MacUsersAdapter(SelectionActivity.this, listener, model);
            userRecyclerView.setAdapter(adapter);

        } else {
            tvSelect.setVisibility(View.GONE);
            userRecyclerView.setVisibility(View.GONE);
            bannerTv.setVisibility(View.VISIBLE);
        }

        Utils.hideProgressDialog();
    }

    @Override
    public void onItemClick(View view, int position) {
        mPosition = position;
        switch (view.getId()) {
            case R.id.cardView:
                // Utils.MACID is set here, before proceedNext, which builds the MQTT topics from
                // it.
                Utils.MACID = data.get(position).getUid();
                Utils.MACPIN = mPreferences.getMACPin(Utils.MACID);
                // A PIN already stored for this gateway skips both the dialog and the server
                // check; only a missing or empty PIN opens the dialog.
                if (Utils.MACPIN == null || !(Utils.MACPIN.length() > 0)) {
                    requestPIN(SelectionActivity.this, position);
                } else {
                    proceedNext(position);
                }
                break;
        }
    }

    /**
     * Sets to null the six MyPreferences keys that hold the selected gateway and sub-user. These
     * include the keys proceedNext writes and SplashActivity reads to choose its next screen.
     */
    public void clearData() {
        MyPreferences.add(MyPreferences.PrefType.MacName, null, getApplicationContext());
        MyPreferences.add(MyPreferences.PrefType.ONCOUNT, null, getApplicationContext());
        MyPreferences.add(MyPreferences.PrefType.MAC_ID, null, getApplicationContext());
        MyPreferences.add(MyPreferences.PrefType.LOV, null, getApplicationContext());
        MyPreferences.add(MyPreferences.PrefType.CHILD_ID, null, getApplicationContext());
        MyPreferences.add(MyPreferences.PrefType.CHILD_UID, null, getApplicationContext());
    }



    /**
     * position only fills the gateway label. The submit path works on Utils.MACID and mPosition,
     * which onItemClick sets before this dialog opens.
     */
    public void requestPIN(Context context, final int position) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.enter_mac_pin_dialog, null);
        dialogBuilder.setView(dialogView);

        final EditText macPinEt = (EditText) dialogView.findViewById(R.id.pir_name);
        final TextView macIDTv = (TextView) dialogView.findViewById(R.id.mac_id_tv);
        if (data != null && data.size() > 0) {
            macIDTv.setText(data.get(position).getUid());
        }
        Button submit = (Button) dialogView.findViewById(R.id.btn_submit);
        Button cancel = (Button) dialogView.findViewById(R.id.btn_cancel);

        alertDialog = dialogBuilder.create();
        alertDialog.show();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strPin = macPinEt.getText().toString().trim();
                // Leading and trailing whitespace is trimmed first, then each inner space becomes
                // "~" before the length test. For example, "1234 5678 90123" becomes
                // "1234~5678~90123", which is still 15 characters and passes.
                strPin = strPin.replace(" ", "~");

                // Utils.MACPIN is set before validation, so it holds the entered PIN even when the
                // checks below reject it.
                Utils.MACPIN = mStrPin = strPin;
                Log.e(TAG, "strName length:-:" + strPin.length());

                // An empty PIN, or one that is not exactly 15 characters, is flagged on the field
                // without a request. Submit never closes the dialog itself; only parseJson closes
                // it, after a valid response.
                if (!(strPin != null && !TextUtils.isEmpty(strPin))) {
                    macPinEt.setError("Required!");
                } else if (!(strPin.length() == 15)) {
                    macPinEt.setError("Please enter valid PIN");
                } else {
                    if (Utils.isNetworkAvailable(SelectionActivity.this)) {
                        pinValidationCheck(mStrPin);
                    } else {
                        Utils.showMessageDialog("No Internet", SelectionActivity.this);
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends the PIN, gateway ID and device ID as query parameters of a GET; the logged URL stops
     * after MacId. On a network error only the progress dialog closes, so the PIN dialog stays
     * open and the user can submit again.
     */
    private void pinValidationCheck(final String pin) {
        pd.show();
        String finalUrl = ServiceHandler.baseUrl + "IsValidMacPin?MacId=" + Utils.MACID + "&PIN=" + pin + "&IMEI=" + Utils.IMEI;
        Log.e(TAG, "finalUrl:-:" + ServiceHandler.baseUrl + "IsValidMacPin?MacId=" + Utils.MACID);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                finalUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response:-:" + response);
                        parseJson(response, pin);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("makeIRClientRequest()", "Error : " + error.getMessage());
                        pd.dismiss();
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reads IsValidMacPinResult, matching the message without regard to case. Code 200 with
     * "Valid" stores the gateway ID and, keyed by it, the PIN, so the next tap on that gateway
     * skips the dialog; then it closes the dialog and calls proceedNext. "Invalid" shows a
     * mismatch message, a non-200 code shows a generic error, and a JSON error is only logged.
     */
    private void parseJson(String response, String pin) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject1 = jsonObject.getJSONObject("IsValidMacPinResult");

            int code = jsonObject1.getInt("Code");
            String msg = jsonObject1.getString("Message");

            if (code == 200) {
                if (msg.equalsIgnoreCase("Valid")) {
                    pd.dismiss();
                    mPreferences.storeMACAddress(SelectionActivity.this.data.get(mPosition).getUid());
                    Utils.MACID = mPreferences.getMACAddress();


                    mPreferences.storeMACPin(Utils.MACID, pin);
                    Utils.MACPIN = mPreferences.getMACPin(Utils.MACID);

                    alertDialog.dismiss();
                    proceedNext(mPosition);

                } else if (msg.equalsIgnoreCase("Invalid")) {
                    pd.dismiss();
                    Utils.showMessageDialog("MACID and PIN mismatched, Please try again", SelectionActivity.this);
                }
            } else {
                pd.dismiss();
                Utils.showMessageDialog("Something went wrong, Please try again", SelectionActivity.this);
            }

        } catch (JSONException e) {
            pd.dismiss();
            Log.e(TAG, "JSONException:-:" + e.getMessage());
        }
    }

    @Override
    public void onMqttResponse(String res) {

    }

    @Override
    public void onMqttFailure() {
        if (isPinEntered) {
        }
    }

    @Override
    public void onDeliveryComplete() {

    }

    /**
     * Must run with Utils.MACID set to the chosen gateway, because the stored address and the MQTT
     * topics are built from it. With MACID "AB12", the phone publishes on "gateway/AB12" and
     * subscribes to "mobile/AB12". The entry's LOV picks the role: 1 is Master, 2 is SuperUser,
     * and any other value is SubUser, which also stores the entry's Id and UID and passes them to
     * MainActivity as extras.
     */
    void proceedNext(int position) {
        if (data != null) {
            Log.e(TAG, "Utils.MACID" + Utils.MACID);
            // The stored address and both topics are emptied first, then set again from
            // Utils.MACID.
            mPreferences.storeMACAddress("");
            MqttHelper.mPublishTopic = "";
            MqttHelper.mSubscribeTopic = "";

            mPreferences.storeMACAddress(Utils.MACID);
            // The cached rooms are the previous gateway's: MainActivity fetches this one's.
            MyPreferences.add(MyPreferences.PrefType.IS_ALREADY_ENTERED, false, getApplicationContext());
            MqttHelper.mPublishTopic = "gateway/" + Utils.MACID;
            MqttHelper.mSubscribeTopic = "mobile/" + Utils.MACID;
            Log.e(TAG, " MqttHelper.mPublishTopic " + MqttHelper.mPublishTopic);
            Log.e(TAG, " MqttHelper.mSubscribeTopic " + MqttHelper.mSubscribeTopic);


            if (data.get(position).getLOV() == 1) {
                Utils.MACID = data.get(position).getUid();
                mPreferences.storeUserMode("Master");
                MyPreferences.add(MyPreferences.PrefType.MAC_ID, Utils.MACID, getApplicationContext());
                MyPreferences.add(MyPreferences.PrefType.LOV, data.get(position).getLOV(), getApplicationContext());
                Intent intent = new Intent(SelectionActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                // finish() only schedules the close, so the code after this if-chain still runs
                // and saves the gateway name.
                finish();
            } else if (data.get(position).getLOV() == 2) {
                Utils.MACID = data.get(position).getUid();
                mPreferences.storeUserMode("SuperUser");
                MyPreferences.add(MyPreferences.PrefType.MAC_ID, Utils.MACID, getApplicationContext());
                MyPreferences.add(MyPreferences.PrefType.LOV, data.get(position).getLOV(), getApplicationContext());
                Intent intent = new Intent(SelectionActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            } else {
                mPreferences.storeUserMode("SubUser");
                Utils.MACID = data.get(position).getUid();
                MyPreferences.add(MyPreferences.PrefType.MAC_ID, Utils.MACID, getApplicationContext());
                MyPreferences.add(MyPreferences.PrefType.LOV, data.get(position).getLOV(), getApplicationContext());
                MyPreferences.add(MyPreferences.PrefType.CHILD_ID, data.get(position).getId(), getApplicationContext());
                MyPreferences.add(MyPreferences.PrefType.CHILD_UID, data.get(position).getUid(), getApplicationContext());
                Intent intent = new Intent(SelectionActivity.this, MainActivity.class);
                intent.putExtra("USER_ID", data.get(position).getId());
                intent.putExtra("USER_UID", data.get(position).getUid());
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
            // Each "~" in the name becomes a space before saving, so "Living~Room" is saved as
            // "Living Room".
            String macNameStr = data.get(position).getMacName();
            if (macNameStr.contains("~")) {
                macNameStr = macNameStr.replace("~", " ");
            }
            MyPreferences.add(MyPreferences.PrefType.MacName, macNameStr, getApplicationContext());
        }
    }

    /**
     * Decides whether to open the offline rooms after the list request fails. The background step
     * scans Wi-Fi; when a result's SSID equals the saved SSID (ignoring case), it records
     * Utils.isOnline as "true" or "false", and with no match it returns "". Only "false" starts
     * OfflineRoomsActivity, so this screen stays when the saved network is out of range or a
     * connection is reported.
     */
    public class NetCheckTask extends AsyncTask<String, Void, String> {

        /**
         * Its own progress dialog, separate from the activity's pd field; it is shown in
         * onPreExecute and closed in onPostExecute.
         */
        TransparentProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new TransparentProgressDialog(SelectionActivity.this, R.drawable.progress);
            pd.show();
        }

        @Override
        protected String doInBackground(String... args) {
            List<ScanResult> list = Utils.WifiScanner(SelectionActivity.this);
            String value = "";
            assert list != null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).SSID.equalsIgnoreCase(mPreferences.getSSID())) {
                    // The value is set again on each match, so several matching results leave the
                    // answer from the last check.
                    value = "" + Utils.isOnline(SelectionActivity.this);
                }
            }
            return value;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            if (!result.equals("")) {
                if (result.equalsIgnoreCase("false")) {
                    Intent intent = new Intent(SelectionActivity.this, OfflineRoomsActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
}
