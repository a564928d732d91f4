/*
 * Lists the gateway's PIRs and remembers which one the user taps. On each resume, GetPIRsTask
 * calls savePirs on a worker thread. savePirs fetches every PIR-and-room row, keeps the first row
 * of each PIR number in arrival order, and stores both lists as JSON. onPostExecute then publishes
 * the short list in Utils.mPirModelArrLst and rebuilds the adapter. PIRApplianceActivity reuses
 * savePirs so the stored lists follow each change.
 */
package com.galletra.onecontrol.UI;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.galletra.onecontrol.Adapter.PIRListAdapter;
import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.PIRModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.MyPreferences;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The gateway's PIRs by name; a tap opens PIRSetttingActivity for that PIR. The PIRs are loaded on
 * every resume and kept for the PIR screens: every PIR and room row in PIR_MODEL_ORIGINAL, and one
 * row per PIR (PIR n at index n - 1) in PIR_MODEL and Utils.mPirModelArrLst.
 */
public class PIRListActivity extends AppCompatActivity implements OnItemClickListener {

    Toolbar toolbar;
    RecyclerView recyclerView;
    PIRListAdapter adapter;
    private TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pir_list);
        pd = new TransparentProgressDialog(PIRListActivity.this, R.drawable.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("PIR");
        // The subtitle is the gateway name kept in MyPreferences; null gives no subtitle.
        getSupportActionBar().setSubtitle(MyPreferences.getString(MyPreferences.PrefType.MacName, this));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on resume rather than in onCreate means that returning from the PIR screens
        // shows fresh data.
        if (Utils.isNetworkAvailable(this)) {
            new GetPIRsTask().execute();
        } else {
            Utils.showMessageDialog("No Internet.", this);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        switch (view.getId()) {
            case R.id.llPIR:
            case R.id.tvPIRName:
                // Rows are counted from 0 and PIRs from 1, so tapping the third row selects PIR 3.
                Utils.mIntSelectedPir = position + 1;
                startActivity(new Intent(PIRListActivity.this, PIRSetttingActivity.class));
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
     * Reads the PIRs from the server and stores them in PIR_MODEL and PIR_MODEL_ORIGINAL; returns
     * one row per PIR. Blocking: call it from a worker thread.
     */
    static List<PIRModel> savePirs(Context context) {
        List<PIRModel> rows = new RoomsProvider(context).getPirs();
        // A LinkedHashMap keeps the first row seen for each PIR number, in the order the server
        // sent them. For example, rows PIR 1/room A, PIR 1/room B, PIR 2/room A give two entries:
        // PIR 1 (room A), then PIR 2.
        Map<Integer, PIRModel> pirs = new LinkedHashMap<>();
        for (PIRModel row : rows) {
            if (!pirs.containsKey(row.getPirNumber())) {
                pirs.put(row.getPirNumber(), row);
            }
        }
        List<PIRModel> pirList = new ArrayList<>(pirs.values());
        Gson gson = new Gson();
        // PIR_MODEL holds the deduplicated list and PIR_MODEL_ORIGINAL every row, so per-room
        // detail survives in the second.
        MyPreferences.add(MyPreferences.PrefType.PIR_MODEL, gson.toJson(pirList), context);
        MyPreferences.add(MyPreferences.PrefType.PIR_MODEL_ORIGINAL, gson.toJson(rows), context);
        return pirList;
    }

    private class GetPIRsTask extends AsyncTask<Void, Void, List<PIRModel>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected List<PIRModel> doInBackground(Void... params) {
            return savePirs(PIRListActivity.this);
        }

        @Override
        protected void onPostExecute(List<PIRModel> result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Published before the adapter is built, so screens opened from a tap find the same
            // list.
            Utils.mPirModelArrLst = result;
            // A new adapter on every resume replaces the old one rather than updating it.
            adapter = new PIRListAdapter(PIRListActivity.this, result, PIRListActivity.this);
            recyclerView.setAdapter(adapter);
        }
    }
}
