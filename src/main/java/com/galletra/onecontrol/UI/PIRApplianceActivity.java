/*
 * Loads the status rows of one room on a worker thread and lists them with a tick per relay. On
 * Save, the ticks become a digit string that is sent to the service for the PIR held in
 * Utils.mIntSelectedPir. GetRoomStatusTask fills the statusData field that its onPostExecute then
 * reads. SetPIRTask posts the string, refreshes the stored PIRs and closes the screen. Both tasks
 * show the same spinner in onPreExecute and dismiss it when done.
 */
package com.galletra.onecontrol.UI;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galletra.onecontrol.Adapter.PIRApplianceAdapter;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.ServiceHandler.ServiceHandler;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * The appliances of one room (extra "RoomId") for the PIR chosen in PIRListActivity, each ticked
 * when the PIR switches its relay. Save sends the ticked relays with SetPIR, stores the PIRs again
 * for PIRSetttingActivity and closes.
 */
public class PIRApplianceActivity extends AppCompatActivity implements View.OnClickListener {
    public String TAG = PIRApplianceActivity.class.getSimpleName();

    Toolbar toolBar;
    ListView listView;
    Button mBtnSave;
    String mRoomId;
    List<RoomStatusModel> statusData;
    private TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pir_appliance);
        // The room whose status is queried, and also the RoomId that SetPIR sends.
        mRoomId = getIntent().getStringExtra("RoomId");
        pd = new TransparentProgressDialog(PIRApplianceActivity.this, R.drawable.progress);
        listView = (ListView) findViewById(R.id.pir_appliance_lv);
        mBtnSave = (Button) findViewById(R.id.btnSave);
        toolBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        getSupportActionBar().setTitle("Set PIR");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Without a network no load starts, so the list stays empty and Save never gets its
        // listener.
        if (Utils.isNetworkAvailable(this)) {
            new GetRoomStatusTask().execute();
        } else {
            Utils.showMessageDialog("No Internet.", this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow acts like Back; super still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // Relay i + 1 for each ticked row, e.g. "138".
                StringBuilder relays = new StringBuilder();
                // Reads the adapter's static tick list as it was last set; with nothing ticked, an
                // empty Value is sent.
                for (int i = 0; i < PIRApplianceAdapter.mStatusArrLst.size(); i++) {
                    if (PIRApplianceAdapter.mStatusArrLst.get(i)) {
                        relays.append(i + 1);
                    }
                }
                if (Utils.isNetworkAvailable(this)) {
                    new SetPIRTask().execute(relays.toString());
                } else {
                    Utils.showMessageDialog("No Internet.", this);
                }
                break;
        }
    }

    private class GetRoomStatusTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread. The result goes into a field because onPostExecute reads
            // statusData, not the task's String result, which is always null.
            statusData = new RoomsProvider(PIRApplianceActivity.this).getRoomStatusFromServer(mRoomId);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Save works on the adapter's relay flags, so it is offered only once they exist.
            if (statusData != null && statusData.size() != 0) {
                // The room name is taken from the first status row.
                getSupportActionBar().setSubtitle(statusData.get(0).getRoomName());
                listView.setAdapter(new PIRApplianceAdapter(PIRApplianceActivity.this, statusData, mRoomId));
                mBtnSave.setOnClickListener(PIRApplianceActivity.this);
            }
        }
    }

    private class SetPIRTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The query is built from the shared gateway and phone ids, this room, the PIR picked
            // in PIRListActivity (counted from 1) and the relay digits passed to execute.
            String args = "MacId=" + Utils.MACID + "&IMEI=" + Utils.IMEI + "&RoomId=" + mRoomId + "&PIR=" + Utils.mIntSelectedPir + "&Value=" + params[0];
            try {
                JSONObject jsonObject = new ServiceHandler().getJSONFromUrl("SetPIR", args);
                Log.e(TAG, "jsonObject:-:" + jsonObject);
            } catch (Exception e) {
                Log.e(TAG, "Exception:-:" + e.getMessage());
            }
            // PIRSetttingActivity reads the room states from the stored PIRs when it resumes.
            PIRListActivity.savePirs(PIRApplianceActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pd.dismiss();
            // Closes only after both the request and the PIR refresh have finished.
            finish();
        }
    }
}
