/*
 * Lets the user attach the currently selected PIR sensor to rooms and rename it. onCreate reads
 * the gateway name and the selected PIR number. onResume shows the PIR's current name and starts
 * GetRoomsInfoTask to load rooms. creatingRoomsAndSetData then gives each room a three-state
 * setting flag, taken from PIR lists stored as JSON in preferences, and binds the list adapter. On
 * Save, rooms flagged 1 are sent a SetPIR request and rooms flagged 0 are sent to
 * DeletePIRRoomsTask; the rename is started last. The background tasks share one progress dialog
 * and the activity's data, statusData and pirNo fields.
 */
package com.galletra.onecontrol.UI;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galletra.onecontrol.Adapter.PIRSettingAdapter;
import com.galletra.onecontrol.AppController;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.PIRModel;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the adapter's item-click listener and as the click listener for the Save and Cancel
 * buttons.
 */
public class PIRSetttingActivity extends AppCompatActivity implements OnItemClickListener, View.OnClickListener {
    public String TAG = PIRSetttingActivity.class.getSimpleName();

    RecyclerView recyclerView;
    Button mBtnCancel, mBtnSave;
    EditText mPirNameEt, etPIRLocation;
    PIRSettingAdapter roomsAdapter;
    String mGateWayName;
    OnItemClickListener mListener;
    Toolbar toolBar;

    /**
     * Filled by GetRoomStatusTask, and reset to an empty list at the start of every
     * GetRoomsInfoTask.
     */
    List<RoomStatusModel> statusData;

    String pirNo = "";
    TextView btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8;
    String btnPos1 = "", btnPos2 = "", btnPos3 = "", btnPos4 = "", btnPos5 = "", btnPos6 = "", btnPos7 = "", btnPos8 = "", btnPosToSend = "";
    /**
     * Static, so the value belongs to the class rather than to one screen instance;
     * creatingRoomsAndSetData sets it to the stored room id of the selected PIR.
     */
    public static String mRoomId;
    private TransparentProgressDialog pd;

    /**
     * Replaced as a whole by GetRoomsInfoTask. The positions given to onItemClick and the indices
     * used in onClick refer to this list, which is also the list the adapter is built from.
     */
    private ArrayList<RoomsModel> data = new ArrayList<>();
    private List<PIRModel> pirs = new ArrayList<>();
    /**
     * Loaded in onResume; setPirName compares the edited text against it to decide whether a
     * rename request is sent.
     */
    String pirName;
    private String mStrRelays = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pirsettting);
        mGateWayName = MyPreferences.getString(MyPreferences.PrefType.MacName, getApplicationContext());
        mListener = this;
        // Utils.mIntSelectedPir is 1-based, so pirNo is "1" for the first PIR; it is kept as a
        // string because it is sent in requests and compared against stringified PIR numbers.
        pirNo = String.valueOf(Utils.mIntSelectedPir);
        pd = new TransparentProgressDialog(PIRSetttingActivity.this, R.drawable.progress);

        initializingViews();
        setToolBar();

    }

    @Override
    public void onResume() {
        super.onResume();
        // pirNo is 1-based, so subtracting 1 gives the list index; for PIR "3" this reads element
        // 2. The shared list must already hold at least that many entries.
        pirName = Utils.mPirModelArrLst.get(Integer.parseInt(pirNo) - 1).getPirName();
        etPIRLocation.setText(pirName);

        // Rooms are reloaded on every resume, so coming back from another screen rebuilds the room
        // list and its flags.
        if (Utils.isNetworkAvailable(PIRSetttingActivity.this))
            new GetRoomsInfoTask().execute();
        else
            Utils.showMessageDialog("No Internet.", PIRSetttingActivity.this);
    }


    private void initializingViews() {
        mPirNameEt = (EditText) findViewById(R.id.pir_name);
        etPIRLocation = (EditText) findViewById(R.id.etPIRLocation);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        mBtnSave.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

    }


    private void setToolBar() {
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Set PIR");

        getSupportActionBar().setSubtitle(mGateWayName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onItemClick(View view, int position) {
        mStrRelays = "";
        switch (view.getId()) {
            case R.id.app_symbol_tv:
                Intent intent = new Intent(PIRSetttingActivity.this, PIRApplianceActivity.class);
                intent.putExtra("RoomId", data.get(position).getRoomId());
                startActivity(intent);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads two PIR lists stored as JSON. PIR_MODEL supplies the relays and room id of the
     * selected PIR, and PIR_MODEL_ORIGINAL supplies the rows matched against each room. For each
     * room with a row of the same PIR number and room id, the flag becomes 0 when that row has no
     * relays, 1 when its relay count equals the room's relay count, and 2 otherwise. A room with
     * no matching row keeps whatever flag it already had.
     */
    private void creatingRoomsAndSetData(List<RoomsModel> listData) {
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<PIRModel>>() {
        }.getType();
        ArrayList<PIRModel> pirList = gson.fromJson(MyPreferences.getString(MyPreferences.PrefType.PIR_MODEL, getApplicationContext()), type);
        ArrayList<PIRModel> pirRows = gson.fromJson(MyPreferences.getString(MyPreferences.PrefType.PIR_MODEL_ORIGINAL, getApplicationContext()), type);


        mStrRelays = "";
        // Utils.mIntSelectedPir is 1-based, hence the -1 to reach the list entry.
        mStrRelays = pirList.get(Utils.mIntSelectedPir - 1).getRelays();
        mRoomId = "";
        mRoomId = String.valueOf(pirList.get(Utils.mIntSelectedPir - 1).getRoomId());
        for (int i = 0; i < listData.size(); i++) {
            for (int j = 0; j < pirRows.size(); j++) {

                // Both sides are compared as strings, so a row with PIR number 2 matches pirNo
                // "2", and its room id is matched against the room's string id.
                if (String.valueOf(pirRows.get(j).getPirNumber()).equals(pirNo) && String.valueOf(pirRows.get(j).getRoomId()).equals(listData.get(i).getRoomId())) {
                    // The relay count is the length of the relays string, e.g. "123456" gives "6".
                    String len = String.valueOf(pirRows.get(j).getRelays().length());

                    // The counts are compared as strings. For a room with "8" relays, row relays
                    // "12345678" give flag 1, "1234" gives 2 and "" gives 0.
                    if (!"0".equals(len)) {
                        Log.e(TAG, listData.get(i).getNumOfRelays());
                        if (listData.get(i).getNumOfRelays().equals(len)) {
                            listData.get(i).setSettingCheckIn3Ways(1);
                        } else {
                            listData.get(i).setSettingCheckIn3Ways(2);
                        }
                    } else {
                        listData.get(i).setSettingCheckIn3Ways(0);
                    }
                }
            }
        }
        // A new adapter is built on every load, wired to this activity as listener and holding the
        // same list object as data.
        roomsAdapter = new PIRSettingAdapter(PIRSetttingActivity.this, listData, mListener);
        roomsAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(roomsAdapter);
    }

    /**
     * Sends a GET to SetPIR through the app's Volley queue, and the response is only logged. The
     * shared progress dialog from Utils is shown before queueing and hidden on either success or
     * error.
     */
    private void setPIRRequest(final String roomId, final String pirNo, String value) {

        Utils.showProgressDialog(PIRSetttingActivity.this);
        String url = ServiceHandler.baseUrl + "SetPIR?MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&RoomId=" + roomId + "&PIR=" + pirNo + "&Value=" + value;
        Log.e(TAG, "setPIRRequestURL:-:" + url);
        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "setPIRRequest response:-:" + response);
                Utils.hideProgressDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Utils.hideProgressDialog();

            }
        });
        AppController.getInstance().addToRequestQueue(strRequest);
    }


    /**
     * Loads the status of one room. The params are room id, relay count and PIR number, in that
     * order, and only the room id is used for the server call.
     */
    public class GetRoomStatusTask extends AsyncTask<String, Void, String> {
        String roomId = "", noOfRelays = "", pirNumber = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            roomId = params[0];
            noOfRelays = params[1];
            pirNumber = params[2];
            RoomsProvider provider = new RoomsProvider(PIRSetttingActivity.this);
            // Runs on the background thread and replaces the activity-wide statusData with the
            // server result.
            statusData =  provider.getRoomStatusFromServer(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (pd.isShowing()){
                pd.dismiss();
            }
            if (statusData != null && statusData.size() != 0) {

            }
        }

    }



    @Override
    public void onClick(View v) {
        // Save walks every room in data. Rooms flagged 1 get a SetPIR request with their full
        // relay list, rooms flagged 0 get a DeletePIRRoom call, and rooms flagged 2 are left as
        // they are.
        switch (v.getId()) {
            case R.id.btnSave:
                // Builds the relay list for each room that has all relays selected
                StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < data.size(); i++) {
                        //To set pir to room
                        if (data.get(i).getSettingCheckIn3Ways() == 1) {
                            // Only relay counts "8" and "6" produce digits: "8" sends "12345678"
                            // and "6" sends "123456". Any other count sends an empty value.
                            if (data.get(i).getNumOfRelays().equals("8")) {
                                for (int j = 0; j < 8; j++)
                                    builder.append(String.valueOf(j + 1));
                            } else if (data.get(i).getNumOfRelays().equals("6")) {
                                for (int j = 0; j < 6; j++)
                                    builder.append(String.valueOf(j + 1));
                            }

                            // Each room's request is queued on its own. The builder is replaced
                            // afterwards so that the next room starts from an empty string.
                            setPIRRequest(data.get(i).getRoomId(), pirNo, builder.toString());
                            builder = new StringBuilder();

                        }
                        //To delete pir from room
                        else if (data.get(i).getSettingCheckIn3Ways() == 0) {
                            // Arguments go in the order PIR number, then room id, matching
                            // params[0] and params[1] in DeletePIRRoomsTask.
                            new DeletePIRRoomsTask().execute(pirNo, data.get(i).getRoomId());
                            builder = new StringBuilder();
                        }
                    }

                // The rename starts right after the requests are queued and does not wait for
                // their responses.
                setPirName();
                break;

            case R.id.btnCancel:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * A name that differs from the loaded one, ignoring case, is sent through SetPIRNameTask if it
     * is not empty. An unchanged name goes straight to PIRListActivity.
     */
    private void setPirName() {
        String pirName = etPIRLocation.getText().toString();
        if (!this.pirName.equalsIgnoreCase(pirName)) {
            if (!TextUtils.isEmpty(pirName) && pirName.length() > 0) {
                // Spaces become "~" before sending, so "Living Room" is sent as "Living~Room".
                // Trimming happens only when the text has no space.
                if (pirName.contains(" ")) {
                    pirName = pirName.replace(" ", "~");
                } else {
                    pirName = pirName.trim();
                }
                if (Utils.isNetworkAvailable(getApplicationContext())) {
                    new SetPIRNameTask().execute(pirNo, pirName);
                } else {
                    Utils.showMessageDialog("No Internet", getApplicationContext());
                }

            } else {
                // Empty text puts an error on the field, and no request is made.
                etPIRLocation.setError("Required!");
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), PIRListActivity.class);
            startActivity(intent);
        }

        // Reached on every path through the method, including the empty-name one.
        Toast.makeText(PIRSetttingActivity.this, "Rooms set successfully", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shown only after SetPIRNameTask succeeds; its OK button opens PIRListActivity.
     */
    public void pirSaveStatusDialog() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(this);

        alertBox.setTitle("OneControl");
        alertBox.setMessage("PIR name changed successfully");
        alertBox.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(getApplicationContext(), PIRListActivity.class);
                startActivity(intent);
            }
        });

        alertBox.show();
    }


    /**
     * params[0] is the PIR number and params[1] the name prepared by setPirName.
     */
    public class SetPIRNameTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ServiceHandler serviceHandler = new ServiceHandler();

            // Only the name is passed through Uri.encode; the other values are appended as they
            // are.
            String args = "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&PIRNumber=" + params[0] + "&PIRName=" + Uri.encode(params[1]);
            try {
                JSONObject jsonObject = serviceHandler.getJSONFromUrl("SetPIRName", args);
                Log.e(TAG, "jsonObject:-:" + jsonObject);
            } catch (Exception e) {
                // A failed request tells onPostExecute to show an error instead of the success
                // dialog.
                Log.e(TAG, "Exception:-:" + e.getMessage());
                return "Error";
            }


            // A null result is what onPostExecute treats as success.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if ("Error".equals(s)) {
                Utils.showMessageDialog("PIR name not changed", PIRSetttingActivity.this);
            } else {
                pirSaveStatusDialog();
            }
        }
    }

    /**
     * params[0] is the PIR number and params[1] the room id, as passed from onClick.
     */
    public class DeletePIRRoomsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            ServiceHandler serviceHandler = new ServiceHandler();

            String args = "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&PIRNumber=" + params[0] + "&RoomId=" + params[1];
            try {
                JSONObject jsonObject = serviceHandler.getJSONFromUrl("DeletePIRRoom", args);
                Log.e(TAG, "jsonObject:-:" + jsonObject);

            } catch (Exception e) {
                Log.e(TAG, "Exception:-:" + e.getMessage());
                return "Error";
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            if ("Error".equals(s)) {
                Utils.showMessageDialog("PIR not removed from the room", PIRSetttingActivity.this);
            }
            // Whether or not the delete succeeded, the room list is reloaded so the flags and
            // adapter are rebuilt from fresh data.
            new GetRoomsInfoTask().execute();
            pd.dismiss();
        }
    }

    /**
     * Fetches the PIR list and stores it both in pirs and in the shared Utils.mPirModelArrLst, the
     * list onResume reads the selected PIR's name from.
     */
    public class GetPIRS extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
           RoomsProvider provider = new RoomsProvider(PIRSetttingActivity.this);
            pirs = provider.getPirs();
            Utils.mPirModelArrLst = pirs;
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Fetches all rooms on the background thread. On success it replaces data and calls
     * creatingRoomsAndSetData to rebuild the flags and the adapter.
     */
    private class GetRoomsInfoTask extends AsyncTask<Void, Void, String> {
        ArrayList<RoomsModel> rooms;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
            // Runs on the UI thread before the load, clearing any room status kept from an earlier
            // GetRoomStatusTask.
            statusData = new ArrayList<>();
        }

        @Override
        protected String doInBackground(Void... params) {
            RoomsProvider provider = new RoomsProvider(PIRSetttingActivity.this);
            // onPostExecute hands the rooms to data, the list onItemClick and onClick index into,
            // together with the adapter built from them.
            rooms = provider.getRoomsFromServer();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // On an empty or failed load the adapter and data are left as they were.
            if (rooms != null && rooms.size() != 0) {
                data = rooms;
                creatingRoomsAndSetData(data);
            }
        }

    }
}
