/*
 * onCreate lists the cached rooms with checkboxes, ticking those whose room ids are in the static
 * childRooms that AddSubUserActivity set before starting this screen. Save rebuilds childRooms
 * from the ticks, refuses an empty choice, and sends one GET to AddSubUser or EditSubUser.
 * resultCode reads the reply's Code: 200 closes the screen, 404 means the number is not
 * registered, and anything else asks to retry. AddSubUserActivity uses resultCode for its delete
 * too.
 */
package com.galletra.onecontrol.Child;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Picks the rooms the sub user with the MOBILE_NO extra may use, from the cached rooms
 * (MAIN_DATA), starting from the ticks in childRooms. Save sends them: AddSubUser for a new sub
 * user, EditSubUser when IS_EDIT. On success the screen closes, back to AddSubUserActivity.
 */
public class SubuserRoomsActivity extends AppCompatActivity implements View.OnClickListener {

    /** The room ids chosen for the sub user. */
    public static HashSet<String> childRooms = new HashSet<>();

    private static final String TAG = SubuserRoomsActivity.class.getSimpleName();
    ListView roomsLv;
    ArrayList<RoomsModel> data;
    String mobile;
    boolean isEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subuser_rooms);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        mobile = getIntent().getStringExtra("MOBILE_NO");
        isEdit = getIntent().getBooleanExtra("IS_EDIT", false);
        getSupportActionBar().setTitle(mobile);

        // List position i is data.get(i) throughout: the names, the ticks and the save all index
        // the same list.
        data = Utils.getCachedRooms(getApplicationContext());
        ArrayList<String> names = new ArrayList<>();
        for (RoomsModel room : data) {
            names.add(room.getRoomName());
        }
        roomsLv = (ListView) findViewById(R.id.rooms_lv);
        roomsLv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < data.size(); i++) {
            // Cached rooms whose ids are not in the set start unticked. Ids in the set with no
            // cached room are ignored, and they are dropped from the next save.
            roomsLv.setItemChecked(i, childRooms.contains(data.get(i).getRoomId()));
        }
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A new set rather than an update, so rooms that were unticked drop out.
        childRooms = new HashSet<>();
        for (int i = 0; i < data.size(); i++) {
            if (roomsLv.isItemChecked(i)) {
                childRooms.add(data.get(i).getRoomId());
            }
        }
        if (childRooms.isEmpty()) {
            Utils.showMessageDialog("Please select at least one room", this);
        } else if (Utils.isNetworkAvailable(this)) {
            // One screen serves both cases: the method name picks the endpoint and, in the
            // response, the result key.
            saveSubUserRequest(isEdit ? "EditSubUser" : "AddSubUser");
        } else {
            Utils.showMessageDialog("No Internet", this);
        }
    }

    private void saveSubUserRequest(final String method) {
        Utils.showProgressDialog(this);
        // The ids are joined by commas: {"1", "3"} gives "1,3", or "3,1", since a HashSet keeps no
        // order.
        String url = ServiceHandler.baseUrl + method + "?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI
                + "&MobileNo=" + Uri.encode(mobile) + "&Rooms=" + TextUtils.join(",", childRooms);
        Log.e(TAG, "save sub user : " + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.hideProgressDialog();
                        // For AddSubUser this reads AddSubUserResult's Code; a body it can't read
                        // gives 0 and so the retry message.
                        int code = resultCode(response, method + "Result");
                        if (code == 200) {
                            // Closing returns to AddSubUserActivity, whose onResume reloads the
                            // list.
                            finish();
                        } else if (code == 404) {
                            Utils.showMessageDialog("Mobile number is not registered", SubuserRoomsActivity.this);
                        } else {
                            Utils.showMessageDialog("Something went wrong, Please try again", SubuserRoomsActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error : " + error.getMessage());
                        Utils.hideProgressDialog();
                        Utils.showMessageDialog("No Internet.", SubuserRoomsActivity.this);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /** The Code of {"<key>":{"Code":..,"Message":..}}, or 0 for a bad body. */
    static int resultCode(String response, String key) {
        try {
            // For example, {"EditSubUserResult":{"Code":404,"Message":"..."}} with key
            // "EditSubUserResult" gives 404. A missing key, a missing Code or a non-JSON body
            // throws and ends in the catch.
            return new JSONObject(response).getJSONObject(key).getInt("Code");
        } catch (Exception e) {
            Log.e(TAG, "JSONException:-:" + e.getMessage());
            return 0;
        }
    }
}
