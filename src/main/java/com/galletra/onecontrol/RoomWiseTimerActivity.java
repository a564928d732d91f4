/*
 * Lists the rooms of the stored MAC with tick boxes and hands the ids of the ticked rooms to
 * CreateTimerActivity. onCreate reads the "From" extra and the stored MAC name and sets up the
 * toolbar. Each onResume fetches the room list over HTTP, parseJson turns the reply into
 * GetMacInfoModel items, and setAdapter binds them to the list. The progress dialog shown before
 * the request is dismissed on the error path and after parsing, whether parsing succeeds or fails.
 * onClick reads the checked flags kept on the same model list the adapter shows.
 */
package com.galletra.onecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Adapter.RoomWiseTimerAdapter;
import com.galletra.onecontrol.Model.GetMacInfoModel;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomWiseTimerActivity extends AppCompatActivity {

    //TAG Related Fields
    private static final String TAG = RoomWiseTimerActivity.class.getSimpleName();
    /**
     * Endpoint prefix; getMacInfo appends the GetMacInfo operation and its query parameters to it.
     */
    public static String baseUrl = "http://service-host.example/OneControlService/OCService.svc/";

    //Class Related Objects
    TransparentProgressDialog pd;

    //Other Fields
    ListView listView;
    /**
     * Null until the first reply is parsed, then replaced by a new list on every reload; the
     * adapter and onClick share this list.
     */
    ArrayList<GetMacInfoModel> getMacInfoArrLst;
    String macNameStr, mFromWhichStr;
    Button mBtnNext, mBtnCancel;
    ArrayList<String> checkedRoomsArrLst;
    private RoomWiseTimerAdapter roomWiseTimerAdapter;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_wise_timer);

        // Must run first, because it stores the "From" extra that later decides which buttons
        // exist and what the adapter is given.
        initilizeViews();

        macNameStr = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());

        setToolBar();
    }

    private void initilizeViews() {
        pd = new TransparentProgressDialog(RoomWiseTimerActivity.this, R.drawable.progress);
        listView = (ListView) findViewById(R.id.recycler_view);

        if (getIntent() != null) {
            mFromWhichStr = getIntent().getExtras().getString("From");
        }

        LinearLayout llBtn = (LinearLayout) findViewById(R.id.btn_layout);
        // When opened from the appliance-wise timer the button bar is hidden and mBtnNext and
        // mBtnCancel stay unassigned.
        if (mFromWhichStr.equals("ApplianceWiseTimer")) {
            llBtn.setVisibility(View.GONE);
        } else {
            llBtn.setVisibility(View.VISIBLE);
            mBtnNext = (Button) findViewById(R.id.btn_next);
            mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNetworkAvailable(RoomWiseTimerActivity.this)) {
            checkedRoomsArrLst = new ArrayList<String>();
            // Fetching here rather than in onCreate reloads the rooms each time the screen
            // returns. New model objects replace the old ones, so ticks from before are not
            // carried over.
            getMacInfo();
        } else {
            Utils.showMessageDialog("No Internet", RoomWiseTimerActivity.this);
        }


    }

    private void setToolBar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        getSupportActionBar().setTitle("Room Wise timer_home");
        getSupportActionBar().setSubtitle(macNameStr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void getMacInfo() {
        pd.show();

        // MacId and IMEI come from static values in Utils, so they must be set before this screen
        // resumes.
        String finalUrl = baseUrl + "GetMacInfo?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI;
        Log.e(TAG, "finalUrl:-:" + finalUrl);
        StringRequest strRequest = new StringRequest(Request.Method.GET,
                finalUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "response:-:" + response);
                        // Volley delivers the response on the main thread, so parseJson can update
                        // the list and dialog directly.
                        parseJson(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("makeIRClientRequest()", "Error : " + error.getMessage());
                pd.dismiss();
                // Every request failure, including server errors, shows the same no-internet
                // message.
                Utils.showMessageDialog("No Internet.", RoomWiseTimerActivity.this);

            }
        }
        );
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    private void parseJson(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // The reply must be an object holding a "MacInfo" array whose items each have RoomId,
            // RoomName and NumOfRelays. Any missing key throws, and the catch below shows an error
            // instead of a partial list.
            JSONArray jsonArray = jsonObject.getJSONArray("MacInfo");
            getMacInfoArrLst = new ArrayList<GetMacInfoModel>();

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                GetMacInfoModel getMacInfoModel = new GetMacInfoModel();
                getMacInfoModel.setRoomId(jsonObject1.getInt("RoomId"));

                String roomNameStr = jsonObject1.getString("RoomName");
                // Tildes in room names become spaces, so "Living~Room" is shown as "Living Room".
                if (roomNameStr.contains("~")) {
                    roomNameStr = roomNameStr.replace("~", " ");
                }

                getMacInfoModel.setRoomName(roomNameStr);
                getMacInfoModel.setNumOfRelays(jsonObject1.getInt("NumOfRelays"));
                getMacInfoArrLst.add(getMacInfoModel);
            }

            setAdapter();
            pd.dismiss();
        } catch (JSONException e) {
            Log.e(TAG, "JSONException:-:" + e.getMessage());
            pd.dismiss();
            Utils.showMessageDialog("Something went wrong, Please try again", RoomWiseTimerActivity.this);
        }
    }

    private void setAdapter() {
        // An empty reply creates no adapter, so any list shown earlier stays on screen.
        if (getMacInfoArrLst != null && getMacInfoArrLst.size() > 0) {
            roomWiseTimerAdapter = new RoomWiseTimerAdapter(RoomWiseTimerActivity.this, getMacInfoArrLst, mFromWhichStr);
            listView.setAdapter(roomWiseTimerAdapter);
            roomWiseTimerAdapter.notifyDataSetChanged();
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_next:
                // The separator is empty before the first id and a comma after it, so ticking
                // rooms 3 and 7 gives "3,7".
                String separator = "";
                StringBuilder checkedBuilder = new StringBuilder();
                // Before the rooms arrive, or when they failed, there is no list and no room ticked.
                for (int i = 0; getMacInfoArrLst != null && i < getMacInfoArrLst.size(); i++) {
                    if (getMacInfoArrLst.get(i).isChecked()) {
                        checkedBuilder.append(separator);
                        separator = ",";
                        checkedBuilder.append(getMacInfoArrLst.get(i).getRoomId());
                    }
                }
                if (checkedBuilder.length() > 0) {
                    Intent intent = new Intent(this, CreateTimerActivity.class);
                    // CreateTimerActivity is told it was opened room-wise and receives the ids as
                    // one comma-separated string.
                    intent.putExtra("From", "RoomWiseTimer");
                    intent.putExtra("checkedStatus", checkedBuilder.toString());
                    startActivity(intent);
                } else {
                    Utils.showMessageDialog("Please select at least one room", this);
                }
                break;

            case R.id.btn_cancel:
                // No adapter means no rooms were shown, so there is nothing to untick.
                if (roomWiseTimerAdapter == null) {
                    break;
                }
                // Ticks live on the models, so they are cleared there and the adapter is then told
                // to redraw its tick boxes.
                for (int i = 0; i < getMacInfoArrLst.size(); i++) {
                    getMacInfoArrLst.get(i).setChecked(false);
                }
                roomWiseTimerAdapter.notifyDataSetChanged();
                break;
        }
    }
}
