/*
 * onResume loads the sub users from GetSubUsers; parseSubUsersJSON fills the rows and the
 * mobile-to-rooms map, and a new adapter is set on the list. Before opening SubuserRoomsActivity,
 * the static SubuserRoomsActivity.childRooms is set: emptied for a new number, or filled from the
 * map for a listed one. It must be set first because that screen reads it in its onCreate.
 * Deleting calls DeleteSubUser and drops the row only when the result code is 200. Since onResume
 * runs again when the rooms screen closes, a saved sub user shows up on return.
 */
package com.galletra.onecontrol.Child;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Adapter.PhoneNumbersAdapter;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.PhoneNumbersModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sub users of the selected gateway by mobile number (the master's "sub user" menu item).
 * Add opens SubuserRoomsActivity for the typed number, a tap on a number opens it with that sub
 * user's rooms ticked, and the delete icon removes the sub user. The list reloads each time the
 * screen comes back to the front.
 */
public class AddSubUserActivity extends AppCompatActivity implements View.OnClickListener, OnItemClickListener {

    private static final String TAG = AddSubUserActivity.class.getSimpleName();
    EditText etMobile;
    RecyclerView recyclerView;
    PhoneNumbersAdapter adapter;
    /**
     * Replaced by a new list on every parse, and handed to that load's adapter.
     */
    ArrayList<PhoneNumbersModel> data = new ArrayList<>();
    /** The room ids of each listed sub user, "1,3", by mobile number. */
    HashMap<String, String> mRooms = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sub_user);
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Sub Users");
        etMobile = (EditText) findViewById(R.id.etMobile);
        findViewById(R.id.btnAdd).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on return from SubuserRoomsActivity, so the list reflects what was just
        // saved.
        if (Utils.isNetworkAvailable(this)) {
            getSubUsersRequest();
        } else {
            Utils.showMessageDialog("No Internet.", this);
        }
    }

    @Override
    public void onClick(View view) {
        String mobile = etMobile.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            etMobile.setError("Required!");
        } else {
            // A fresh empty set, so no ticks left from editing another sub user carry over to a
            // new one.
            SubuserRoomsActivity.childRooms = new HashSet<>();
            openRooms(mobile, false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        String mobile = data.get(position).getMobileNumber();
        switch (view.getId()) {
            case R.id.cardView:
                // The room id string is split on commas: "1,3" gives the ticks {"1", "3"}. This
                // must happen before startActivity, because the rooms screen reads the set as it
                // starts.
                SubuserRoomsActivity.childRooms = new HashSet<>(Arrays.asList(mRooms.get(mobile).split(",")));
                openRooms(mobile, true);
                break;
            case R.id.ivDelete:
                if (Utils.isNetworkAvailable(this)) {
                    // The position is captured now, and the response uses it to drop that row.
                    deleteSubUserRequest(mobile, position);
                } else {
                    Utils.showMessageDialog("No Internet", this);
                }
                break;
        }
    }

    /** The rooms screen saves a new sub user, or the rooms of a listed one when isEdit. */
    private void openRooms(String mobile, boolean isEdit) {
        Intent intent = new Intent(this, SubuserRoomsActivity.class);
        intent.putExtra("MOBILE_NO", mobile);
        intent.putExtra("IS_EDIT", isEdit);
        startActivity(intent);
    }

    private void getSubUsersRequest() {
        Utils.showProgressDialog(this);
        // Both ids come from the static fields in Utils and go into the query unencoded.
        String url = ServiceHandler.baseUrl + "GetSubUsers?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI;
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.hideProgressDialog();
                        parseSubUsersJSON(response);
                        // A new adapter for each load, built on the list the parse just made.
                        adapter = new PhoneNumbersAdapter(AddSubUserActivity.this, data, AddSubUserActivity.this, true);
                        recyclerView.setAdapter(adapter);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "response error : " + error.getMessage());
                        Utils.hideProgressDialog();
                        Utils.showMessageDialog("No Internet.", AddSubUserActivity.this);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Expects {"SubUsers":[{"MobileNo":"9845054321","Rooms":"1,3"}, ...]}; a bad body leaves the
     * rows read so far.
     */
    private void parseSubUsersJSON(String json) {
        // The map is cleared with the list, so numbers no longer on the server don't keep their
        // rooms here.
        data = new ArrayList<>();
        mRooms.clear();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("SubUsers");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject subUser = jsonArray.getJSONObject(i);
                PhoneNumbersModel model = new PhoneNumbersModel();
                model.setMobileNumber(subUser.getString("MobileNo"));
                // Keyed by mobile number. If a number appears twice, both rows are listed, but the
                // map keeps the rooms of the last one.
                mRooms.put(model.getMobileNumber(), subUser.getString("Rooms"));
                data.add(model);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseSubUsersJSON:-:" + e.getMessage());
        }
    }

    private void deleteSubUserRequest(final String mobile, final int position) {
        Utils.showProgressDialog(this);
        // Only the mobile number is URI-encoded, so a "+" in it is sent as "%2B" instead of being
        // read as a space.
        String url = ServiceHandler.baseUrl + "DeleteSubUser?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&MobileNo=" + Uri.encode(mobile);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Utils.hideProgressDialog();
                        // Uses the rooms screen's parser: the Code under DeleteSubUserResult, or 0
                        // for a body it can't read. Any code but 200 shows the retry message and
                        // keeps the row.
                        if (SubuserRoomsActivity.resultCode(response, "DeleteSubUserResult") == 200) {
                            // The map entry is dropped along with the row, so the map stays in
                            // step with the list.
                            mRooms.remove(mobile);
                            adapter.remove(position);
                        } else {
                            Utils.showMessageDialog("Something went wrong, Please try again", AddSubUserActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, whether network or HTTP error, gets the same "No
                        // Internet." message.
                        Log.e(TAG, "response error : " + error.getMessage());
                        Utils.hideProgressDialog();
                        Utils.showMessageDialog("No Internet.", AddSubUserActivity.this);
                    }
                });
        AppController.getInstance().addToRequestQueue(strRequest);
    }
}
