/*
 * Lists the rooms a sub user may use and opens a room's appliances when it is tapped. Each
 * onResume checks the network and sends a Volley GET with the user id and uid from the starting
 * intent plus the device IMEI. The response is parsed into ChildRoomsModel objects held in data,
 * which a new ChildRoomsAdapter then shows. The progress dialog is shown before the request and
 * hidden in both the success and error callbacks. An empty room list sends the user to the gateway
 * selection screen instead.
 */
package com.galletra.onecontrol.Child;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.Child.ChildAdapters.ChildAppliancesActivity;
import com.galletra.onecontrol.Child.ChildAdapters.ChildRoomsAdapter;
import com.galletra.onecontrol.Child.ChildModels.ChildRoomsModel;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.SelectionActivity;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChildRoomsActivity extends AppCompatActivity implements OnItemClickListener {

    public String TAG = ChildRoomsActivity.class.getSimpleName();
    String uid;
    int userId;
    Toolbar toolBar;
    TextView title;
    RecyclerView recyclerView;
    ChildRoomsAdapter adapter;
    /**
     * Set to this activity in onCreate and handed to each adapter, so row taps arrive in
     * onItemClick.
     */
    OnItemClickListener mListener;
    private TransparentProgressDialog pd;
    /**
     * Replaced by each successful response; onItemClick sends this whole list along with the
     * tapped index.
     */
    private ArrayList<ChildRoomsModel> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_rooms);

        mListener = this;

        // Missing extras leave userId at 0 and uid null, and both go into the request URL as they
        // are; string concatenation writes a null uid as the text null.
        userId = getIntent().getIntExtra("USER_ID", 0);
        uid = getIntent().getStringExtra("USER_UID");

        pd = new TransparentProgressDialog(ChildRoomsActivity.this, R.drawable.progress);
        initializingViews();
        setToolBar();
        // The toolbar title shows the name stored under MacName in preferences.
        title.setText(MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.privilege_user_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The request runs on every resume, not only on create, so the room list and its
            // counts are reloaded when the user returns from the appliances screen.
            if (Utils.isNetworkAvailable(ChildRoomsActivity.this)) {
                getSubUserRoomsRequest(uid);
            } else {
                Utils.showMessageDialog("No Internet.", ChildRoomsActivity.this);
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception:-:" + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Gateways opens the selection screen and finishes this one; for both items the call still
        // goes on to super, whose result is returned.
        if (item.getItemId() == R.id.action_gateways) {
            Intent intent = new Intent(ChildRoomsActivity.this, SelectionActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initializingViews() {
        title = (TextView) findViewById(R.id.title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(ChildRoomsActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
    }


    private void setToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("My Rooms");
    }

    @Override
    public void onItemClick(View v, int position) {
        // Only taps on a view with the cardView id are handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.cardView:
                Intent intent = new Intent(ChildRoomsActivity.this, ChildAppliancesActivity.class);
                // The whole room list goes as parcelables together with the tapped index, so the
                // next screen picks its room by ROOM_POSITION.
                intent.putParcelableArrayListExtra("Data_serialize", data);
                intent.putExtra("ROOM_POSITION", position);
                intent.putExtra("USER_UID", uid);
                startActivity(intent);
                break;
        }
    }

    private void getSubUserRoomsRequest(String uid) {

        // From onResume this already runs on the UI thread, where runOnUiThread runs the runnable
        // at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showProgressDialog(ChildRoomsActivity.this);
            }
        });

        // Example: userId 12 and uid ab3 give baseUrl followed by
        // GetSubUserRooms?UserId=12&UID=ab3&IMEI= and then Utils.IMEI.
        String req = ServiceHandler.baseUrl + "GetSubUserRooms?UserId=" + userId + "&UID=" + uid + "&IMEI=" + Utils.IMEI;

        Log.e(TAG, "sub user rooms : " + req);

        // Request a string response from the provided URL.
        StringRequest strRequest = new StringRequest(com.android.volley.Request.Method.GET, req,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // parseRoomsJSON never returns null, so a parse failure arrives here as a
                        // shorter or empty list, and only an empty one takes the else branch.
                        data = parseRoomsJSON(response);
                        if (data != null && data.size() != 0) {
                            setDataBindingToAdapter(data);
                        } else {
                            // With no rooms, the gateway selection screen opens in place of this
                            // one, so Back from it does not fetch and open it again.
                            Intent intent = new Intent(ChildRoomsActivity.this, SelectionActivity.class);
                            startActivity(intent);
                            finish();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utils.hideProgressDialog();
                            }
                        });
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, data and the adapter keep what the last successful
                // response set; only the dialog is closed.
                Log.e(TAG, "error : " + error.getMessage());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.hideProgressDialog();
                    }
                });
            }
        });

        // Add the request to the RequestQueue.
        AppController.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Reads the SubUserRooms array, where each element needs RoomName, RoomNumber, NumOfRelays and
     * ActiveCount; the first missing or mistyped field ends parsing and returns the rooms read
     * before it, and bad JSON or a missing array returns an empty list.
     */
    private ArrayList<ChildRoomsModel> parseRoomsJSON(String json) {

        ArrayList<ChildRoomsModel> childRoomsModels = new ArrayList<>();

        try {
            JSONObject jsonObj = new JSONObject(json);

            JSONArray jsonArray = jsonObj.getJSONArray("SubUserRooms");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject childJSONObject = jsonArray.getJSONObject(i);

                String roomName = childJSONObject.getString("RoomName");
                // Every tilde becomes a space, so Living~Room is stored as Living Room.
                if (roomName.contains("~")) {
                    roomName = roomName.replace("~", " ");
                }

                String roomNumber = childJSONObject.getString("RoomNumber");
                int noOfRelays = childJSONObject.getInt("NumOfRelays");
                int activeCount = childJSONObject.getInt("ActiveCount");

                ChildRoomsModel childRoomsModel = new ChildRoomsModel();
                childRoomsModel.setRoomName(roomName);
                childRoomsModel.setRoomNumber(roomNumber);
                childRoomsModel.setNoOfRelays(noOfRelays);
                childRoomsModel.setActiveCount(activeCount);

                childRoomsModels.add(childRoomsModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return childRoomsModels;
    }

    /**
     * Builds a new adapter on every successful load over the field data, which onResponse has just
     * set to the list passed in, and replaces the RecyclerView's current adapter.
     */
    private void setDataBindingToAdapter(ArrayList<ChildRoomsModel> chilRoomsModels) {
        adapter = new ChildRoomsAdapter(ChildRoomsActivity.this, data, mListener);
        recyclerView.setAdapter(adapter);
    }

}
